/*
 * Checks that the program sends its refresh notices by mail and SMS when its scheduler starts, and
 * that web API calls reach external services through servers this test starts. start() brings up
 * each server on a free loopback port and writes the notice settings and an extended
 * JOB_DEFAULT_VM_ARGS into JETL_U_CONFIG. It then stops the program so the next start reads those
 * rows. stop() deletes the rows and writes the VM arguments back. connection() inserts the
 * connections the tests need straight into JETL_T_CONNECTION, and their ids are passed to the web
 * calls.
 */
package com.alnora.etl.servlet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alnora.etl.common.launcherJETL;
import com.alnora.etl.server.common.MessagingJobsTest;
import com.alnora.etl.standin.GatewayStandIn;
import com.alnora.etl.standin.SharePointSiteStandIn;
import com.alnora.etl.standin.TwitterStandIn;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.Base64;

import javax.mail.Message;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import twitter4j.TwitterFactory;
import twitter4j.conf.ConfigurationBuilder;

/**
 * The messaging pieces of the running program: the refresh notices its scheduler sends at start by
 * mail (GreenMail on loopback) and SMS (the gateway stand-in at URL_SMS), and the web API calls
 * that read a WSDL or start the simulate children through the socket protocol (sharePointList,
 * sharePointListSimulate, twitterSimulate, googleAnalyticsGetSimulation) against the stand-ins of stubs/.
 */
class MessagingWebTest {

	static GreenMail mail;
	static GatewayStandIn gateway;
	static SharePointSiteStandIn site;
	static TwitterStandIn twitter;
	static HttpServer wsdl;
	/**
	 * defaultVmArgs keeps the value found at start for stop() to restore; twitterVmArgs is that
	 * value plus the twitter4j base URL, and is what each test leaves in place.
	 */
	static String defaultVmArgs, twitterVmArgs;
	static JetlWeb web;

	/**
	 * These keys are written by start() and deleted by stop(); the values array in start() is
	 * matched to them by index, so both arrays must keep the same order and length.
	 */
	static final String[] NOTICE_ROWS = { "REFRESH_MAIL", "REFRESH_SMS", "URL_SMS", "SMTP_SERVER", "SMTP_SERVER_PORT" };

	@BeforeAll
	static void start() throws Exception {
		// Port 0 with dynamicPort() lets GreenMail take a free port, which start() reads back for
		// SMTP_SERVER_PORT.
		mail = new GreenMail(new ServerSetup(0, "127.0.0.1", "smtp").dynamicPort());
		mail.start();
		// Each server starts on port 0, so it takes a free port and is reached only through the
		// URL it reports afterwards.
		gateway = (GatewayStandIn) new GatewayStandIn(null, null).start(0);
		site = (SharePointSiteStandIn) new SharePointSiteStandIn("sp-user", "sp-pass", "sp-token", new File("tmp")).start(0);
		twitter = (TwitterStandIn) new TwitterStandIn().start(0);
		wsdl = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Every path gets the same WSDL, whose endpoint address is built from this server's own
		// port, so the described service points back here.
		wsdl.createContext("/", exchange -> {
			byte[] body = com.alnora.etl.server.common.MessagingJobsTest.wsdl("http://127.0.0.1:" + wsdl.getAddress().getPort() + "/greeting").getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/xml");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		wsdl.start();

		// the notices are sent when the scheduler starts: the settings go in, then the program starts again
		JetlWeb.start();
		// Paired by index with NOTICE_ROWS: the mail recipient, the SMS number, the gateway's /sms
		// endpoint, and the loopback SMTP host and port.
		String[] values = { "ops@jetl.test", "5511977776666", gateway.getURL() + "/sms", "127.0.0.1", String.valueOf(mail.getSmtp().getPort()) };
		for (int i = 0; i < NOTICE_ROWS.length; i++) {
			config(NOTICE_ROWS[i], values[i]);
		}
		try (Connection connection = JetlWeb.db(); PreparedStatement pstmt = connection.prepareStatement("SELECT VALUE FROM JETL_U_CONFIG WHERE SHDESC = 'JOB_DEFAULT_VM_ARGS'");
				ResultSet rs = pstmt.executeQuery()) {
			// With no JOB_DEFAULT_VM_ARGS row the default is taken as empty; a row whose value is
			// null is handled on the next line.
			defaultVmArgs = rs.next() ? rs.getString(1) : "";
		}
		// Child job JVMs get this base URL so their twitter4j calls reach the local server; with
		// an empty default the value is just " -Dtwitter4j.restBaseURL=<server URL>/1.1/".
		twitterVmArgs = (defaultVmArgs == null ? "" : defaultVmArgs) + " -Dtwitter4j.restBaseURL=" + twitter.getURL() + "/1.1/";
		config("JOB_DEFAULT_VM_ARGS", twitterVmArgs);
		// The stop must follow every config write above, since the start that follows is the one
		// whose scheduler sends the notices.
		JetlWeb.stop();
		web = JetlWeb.admin();
	}

	/**
	 * The cleanup sits in try/finally, so the program and every server are stopped even if a
	 * delete or the restore of the VM arguments fails.
	 */
	@AfterAll
	static void stop() throws Exception {
		try {
			for (String row : NOTICE_ROWS) {
				JetlWeb.sql("DELETE FROM JETL_U_CONFIG WHERE SHDESC = ?", row);
			}
			// Writes back the value read at start, which is an empty string when there was no row
			// then.
			config("JOB_DEFAULT_VM_ARGS", defaultVmArgs);
		} finally {
			JetlWeb.stop();
			mail.stop();
			gateway.stop();
			site.stop();
			twitter.stop();
			wsdl.stop(0);
		}
	}

	/**
	 * Deletes any rows with this SHDESC before inserting one, so repeated calls leave a single row
	 * holding the latest value.
	 */
	static void config(String shdesc, String value) throws Exception {
		JetlWeb.sql("DELETE FROM JETL_U_CONFIG WHERE SHDESC = ?", shdesc);
		JetlWeb.sql("INSERT INTO JETL_U_CONFIG (SHDESC, VALUE, CREATED_DATE, CREATED_BY, MODIFIED_DATE, MODIFIED_BY) VALUES (?, ?, NOW(), 'JETL', NOW(), 'JETL')", shdesc, value);
	}

	/**
	 * Inserts a connection of the named type and returns its generated id. The nanoTime suffix
	 * makes the name unique, so the SELECT that follows finds exactly this row.
	 */
	static int connection(String name, String type, String url, String user, String password) throws Exception {
		String marker = name + System.nanoTime();
		// The INSERT ... SELECT copies the type id from JETL_R_CONNECTION_TYPE, and the password
		// is stored in the form produced by launcherJETL.getEncryptDecrypt().
		JetlWeb.sql("INSERT INTO JETL_T_CONNECTION (CONNECTION_NAME, CONNECTION_URL, CONNECTION_USER, CONNECTION_PASSWORD, FG_ATV, CONNECTION_TYPE_ID) "
				+ "SELECT ?, ?, ?, ?, 'S', CONNECTION_TYPE_ID FROM JETL_R_CONNECTION_TYPE WHERE SHDESC = ?", marker, url, user, launcherJETL.getEncryptDecrypt().encrypt(password), type);
		try (Connection connection = JetlWeb.db(); PreparedStatement pstmt = connection.prepareStatement("SELECT CONNECTION_ID FROM JETL_T_CONNECTION WHERE CONNECTION_NAME = ?")) {
			pstmt.setString(1, marker);
			try (ResultSet rs = pstmt.executeQuery()) {
				// An unknown type inserts no row, so next() returns false and getInt throws.
				rs.next();
				return rs.getInt(1);
			}
		}
	}

	@Test
	void refreshNoticesGoByMailAndSmsWhenTheSchedulerStarts() throws Exception {
		// Polls every 500 ms, up to 480 times (240 s), until at least one mail and one SMS have
		// arrived; the asserts below report whichever is still missing.
		for (int i = 0; i < 480 && (mail.getReceivedMessages().length == 0 || gateway.received.isEmpty()); i++) {
			Thread.sleep(500);
		}
		// Other mail may also be present, so the notice is picked by subject prefix; a message
		// whose subject cannot be read counts as no match.
		Message notice = Arrays.stream(mail.getReceivedMessages()).filter(m -> {
			try {
				return m.getSubject().startsWith("[JETL] Refresh of server");
			} catch (Exception ex) {
				return false;
			}
		}).findFirst().orElse(null);
		assertTrue(notice != null, "no refresh mail");
		assertEquals("ops@jetl.test", notice.getAllRecipients()[0].toString());
		// Each SMS the gateway received is a map; one must go to the configured number with the
		// refresh text, and the whole list is shown on failure.
		assertTrue(gateway.received.stream().anyMatch(m -> m.get("to").equals("5511977776666") && m.get("message").startsWith("JETL - Refresh of server")), gateway.received.toString());
	}

	@Test
	void webServiceOperationsAreListedFromTheWsdl() throws Exception {
		// The WSDL comes from this test's own server; the reply holds the operation names and a
		// request template for each operation.
		String json = web.text("webServiceOperationNameGetByInitialWSDL", "{\"webServiceInitialWSDL\": \"http://127.0.0.1:" + wsdl.getAddress().getPort() + "/greeting?wsdl\"}");
		JsonObject result = JsonParser.parseString(json).getAsJsonObject();
		// The list is compared as exact JSON text, including the empty entry before GetGreeting.
		assertEquals("[\"\",\"GetGreeting\"]", result.get("operations").toString());
		String template = result.getAsJsonObject("operationsTemplate").get("GetGreeting").getAsString();
		// The template must hold the GetGreeting element and a name element with "?" as its value.
		assertTrue(template.contains("GetGreeting>") && template.contains("name>?</"), template);
	}

	@Test
	void sharePointListsAndSimulationComeFromTheSite() throws Exception {
		// The site is seeded through its REST endpoints, first a list and then an item in it,
		// using Basic credentials that match those the site was built with.
		String url = site.getURL() + "/sites/jetl";
		HttpClient client = HttpClient.newHttpClient();
		for (String[] call : new String[][] { { "/_api/web/lists", "{\"Title\":\"Tasks\"}" }, { "/_api/web/lists/getbytitle('Tasks')/items", "{\"Title\":\"Write tests\",\"Owner\":\"Ana\"}" } }) {
			HttpResponse<String> response = client.send(HttpRequest.newBuilder(URI.create(url + call[0])).POST(HttpRequest.BodyPublishers.ofString(call[1]))
					.header("Authorization", "Basic " + Base64.getEncoder().encodeToString("sp-user:sp-pass".getBytes())).header("Content-Type", "application/json").build(),
					HttpResponse.BodyHandlers.ofString());
			// Any status of 300 or more fails the test and shows the response body.
			assertTrue(response.statusCode() < 300, response.body());
		}
		// the on-premises Lists web service and the SharePoint 365 REST API of the same site
		int soap = connection("MSG SP SOAP", "SHAREPOINT", url, "sp-user", "sp-pass");
		String lists = web.text("sharePointGetListAndViewByConnection", "{\"sharePointConnectionID\": " + soap + "}");
		assertTrue(lists.contains("\"Tasks\""), lists);
		int rest = connection("MSG SP 365", "SHAREPOINT 365", url, "sp-user", "sp-pass");
		String simulation = web.text("sharePointGetSimulation", "{\"sharePointConnectionID\": " + rest + ", \"sharePointListName\": \"Tasks\", \"sharePointColumns\": \"Title,Owner\","
				+ " \"sharePointViewName\": \"\", \"sharePointFilter\": \"\", \"sharePointFlgIncludeAttachmentsLinks\": \"N\"}");
		// The requested columns come back under HEADER in their requested order, followed by one
		// array of values per item.
		assertTrue(simulation.contains("\"HEADER\":[\"Title\",\"Owner\"]") && simulation.contains("[\"Write tests\",\"Ana\"]"), simulation);
		// attachment links read each item's ID, which the columns asked for lack
		simulation = web.text("sharePointGetSimulation", "{\"sharePointConnectionID\": " + rest + ", \"sharePointListName\": \"Tasks\", \"sharePointColumns\": \"Title,Owner\","
				+ " \"sharePointViewName\": \"\", \"sharePointFilter\": \"\", \"sharePointFlgIncludeAttachmentsLinks\": \"S\"}");
		// With attachment links on, an ATTACHMENTS column is appended, and the seeded item gets an
		// empty string in it.
		assertTrue(simulation.contains("\"HEADER\":[\"Title\",\"Owner\",\"ATTACHMENTS\"]") && simulation.contains("[\"Write tests\",\"Ana\",\"\"]"), simulation);
	}

	@Test
	void twitterSimulationSearchesThroughTheChild() throws Exception {
		// This property points only this JVM's twitter4j, used here to post the status the search
		// must find, at the local server. The child gets the same URL from the JOB_DEFAULT_VM_ARGS
		// set in start().
		System.setProperty("twitter4j.restBaseURL", twitter.getURL() + "/1.1/");
		try {
			new TwitterFactory(new ConfigurationBuilder().setOAuthConsumerKey("ck").setOAuthConsumerSecret("cs").setOAuthAccessToken("jetlbot-1").setOAuthAccessTokenSecret("ts").build())
					.getInstance().updateStatus("nightly etl finished");
		} finally {
			// Cleared in finally so that a failed post does not leave the property set for later
			// tests.
			System.clearProperty("twitter4j.restBaseURL");
		}
		// The consumer key and secret travel in the URL as '#'-separated pairs, with the access
		// token as user and its secret as password, the same credentials the post above used.
		int conn = connection("MSG TWITTER", "TWITTER", "CONSUMER_KEY=ck#CONSUMER_SECRET=cs", "jetlbot-1", "ts");
		String json = web.text("twitterGetSimulation", "{\"twitterConnectionID\": " + conn + ", \"twitterStartDate\": \"\", \"twitterEndDate\": \"\", \"twitterSearchText\": \"etl\","
				+ " \"twitterLanguage\": \"\", \"twitterResultType\": \"recent\", \"twitterGeoLocation\": \"\"}");
		// The child's reply must hold the posted text and "jetlbot".
		assertTrue(json.contains("nightly etl finished") && json.contains("jetlbot"), json);
	}

	@Test
	void googleAnalyticsSimulationRunsTheChildToItsCallToGoogle() throws Exception {
		// Holds the request lines the proxy records; a CopyOnWriteArrayList can be read here while
		// lines are added from elsewhere.
		java.util.List<String> requests = new java.util.concurrent.CopyOnWriteArrayList<String>();
		try (java.net.ServerSocket proxy = MessagingJobsTest.googleProxy(requests)) {
			// Adds HTTPS proxy settings to the child's VM arguments, so the child's call to Google
			// passes through the local proxy and shows up in requests.
			config("JOB_DEFAULT_VM_ARGS", twitterVmArgs + " -Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort=" + proxy.getLocalPort());
			// The service account, key file and profile are '#'-separated pairs in the URL, and
			// the user and password stay empty.
			int conn = connection("MSG GA", "GOOGLE ANALYTICS", "SERVICE_ACCOUNT_ID=jetl@jetl.iam.gserviceaccount.com#P12_FILE=" + MessagingJobsTest.googleKey(new File("tmp")).getAbsolutePath()
					+ "#PROFILE_ID=123", "", "");
			String json = web.text("googleAnalyticsGetSimulation", "{\"googleAnalyticsConnectionID\": " + conn + ", \"googleAnalyticsStartDate\": \"7daysAgo\", \"googleAnalyticsEndDate\": \"today\","
					+ " \"googleAnalyticsMetrics\": \"ga:sessions\", \"googleAnalyticsDimensions\": \"ga:date\", \"googleAnalyticsSort\": \"\", \"googleAnalyticsFilters\": \"\","
					+ " \"googleAnalyticsSegments\": \"\", \"googleAnalyticsSamplingLevel\": \"\", \"googleAnalyticsIncludeEmptyRows\": \"N\", \"googleAnalyticsStartIndex\": 1,"
					+ " \"googleAnalyticsMaxResults\": 100}");
			// Passes once a recorded line matches GOOGLE_CONNECT, meaning the child got as far as
			// its call to Google; the reply itself is shown only on failure.
			assertTrue(requests.stream().anyMatch(line -> line.matches(MessagingJobsTest.GOOGLE_CONNECT)), json + " " + requests);
		} finally {
			// Puts back the arguments start() set, so later simulations run without the proxy.
			config("JOB_DEFAULT_VM_ARGS", twitterVmArgs);
		}
	}
}
