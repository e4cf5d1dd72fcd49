/*
 * Runs the messaging and web-service job classes end to end. Each test writes its job definition
 * as rows in bdjetl through JobDB, builds the job class from the row id and the shared connection
 * map, and calls execute. It then checks what the peer on loopback received, or the file or table
 * the job wrote. setUp starts the database once and registers the two MariaDB connection rows; it
 * also starts GreenMail, the gateway and a JDK HTTP server, which every test shares and tearDown
 * stops. config rewrites JETL_U_CONFIG keys the jobs read, so a test sets each key it relies on
 * itself.
 */
package com.alnora.etl.server.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alnora.etl.common.Logger;
import com.alnora.etl.standin.GatewayStandIn;
import com.alnora.etl.standin.MSGraphStandIn;
import com.alnora.etl.standin.SharePointSiteStandIn;
import com.alnora.etl.standin.TableauServerStandIn;
import com.alnora.etl.standin.TwitterStandIn;
import com.google.gson.JsonParser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.sun.net.httpserver.HttpServer;

import javax.mail.internet.MimeMessage;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import twitter4j.TwitterFactory;
import twitter4j.conf.ConfigurationBuilder;

/**
 * The messaging and web-service job types as JiangETLJobRunner runs them in a job child: the
 * definitions are metadata rows, the runner is built and executed as the child does, and the
 * other end is a server on loopback (GreenMail for SMTP and IMAPS, a JDK HTTP server for REST and
 * SOAP) or a host stand-in of stubs/ reached through the setting the code reads (URL_SMS, the
 * connection's URL, TABCMD, twitter4j.restBaseURL, jetl.msgraph.*).
 */
public class MessagingJobsTest {

	/**
	 * The one logger handed to every job constructor in these tests.
	 */
	static final Logger logger = new Logger();
	/**
	 * Folder tmp/messaging under the home directory, emptied in setUp; attachments, downloaded
	 * mail and saved responses land here, each test under its own file names.
	 */
	static File work;
	/**
	 * Id of the JETL_T_CONNECTION row pointing at jetl_src; the tags that run queries refer to it.
	 */
	static int intMariaSrc;
	/**
	 * Id of the connection row pointing at jetl_dst, used as the Twitter job's destination
	 * connection.
	 */
	static int intMariaDst;
	/**
	 * Mail server shared by all tests; its received messages pile up, so a later check in the same
	 * test filters them by subject.
	 */
	static GreenMail mail;
	/**
	 * Its received list is shared by the SMS and WhatsApp tests, so assertions filter by channel
	 * and message instead of checking the list size.
	 */
	static GatewayStandIn gateway;
	/**
	 * Loopback server for the REST and SOAP jobs; every request is answered by answer().
	 */
	static HttpServer http;

	/**
	 * Order matters: JobDB.start must run first, since it sets JobDB.home and creates bdjetl,
	 * where the connection rows below are inserted.
	 */
	@BeforeAll
	static void setUp() throws Exception {
		JobDB.start();
		// Static user name the runner sets for a job child; the REST jobs below also pass "admin"
		// to their constructor.
		JiangETLMultiServer.strUserName = "admin";
		work = new File(JobDB.home, "tmp/messaging");
		// Clearing old files keeps results of an earlier run from satisfying the file checks, such
		// as the absence of down.json and missing.json.
		FileUtils.deleteDirectory(work);
		work.mkdirs();
		intMariaSrc = JobDB.connection("MSG SRC", "MARIADB", JobDB.url("jetl_src"), JobDB.USER, JobDB.PASSWORD);
		intMariaDst = JobDB.connection("MSG DST", "MARIADB", JobDB.url("jetl_dst"), JobDB.USER, JobDB.PASSWORD);
		// Port 0 with dynamicPort lets GreenMail pick free ports; the tests read them back through
		// getSmtp() and getImaps().
		mail = new GreenMail(new ServerSetup[] { new ServerSetup(0, "127.0.0.1", "smtp").dynamicPort(), new ServerSetup(0, "127.0.0.1", "imaps").dynamicPort() });
		mail.start();
		// Creates the mailbox the receive job logs into over IMAPS; mail sent to this address over
		// SMTP is delivered into it.
		mail.setUser("ana@jetl.test", "ana", "ana-secret");
		// start returns the base type, hence the cast; port 0 picks a free port, read back through
		// getURL().
		gateway = (GatewayStandIn) new GatewayStandIn("wa-user", "wa-secret").start(0);
		// Port 0 binds a free port, read back through getAddress(); backlog 0 takes the system
		// default.
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// A single context on "/" takes every path; answer() picks the reply from the URI,
		// including its query string.
		http.createContext("/", exchange -> {
			byte[] body = answer(exchange.getRequestMethod(), exchange.getRequestURI().toString(), exchange.getRequestHeaders().getFirst("Authorization"),
					new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
			// getPath() leaves out the query, so both the WSDL request and the SOAP call on
			// /greeting get an XML content type; every other path gets JSON.
			exchange.getResponseHeaders().set("Content-Type", exchange.getRequestURI().getPath().endsWith("greeting") ? "text/xml; charset=utf-8" : "application/json; charset=utf-8");
			// The body is built in full first, so its length is known and the response is sent
			// with a fixed length.
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		http.start();
	}

	@AfterAll
	static void tearDown() {
		// Stops the three shared servers; the servers a test starts itself are stopped in that
		// test's finally block.
		mail.stop();
		gateway.stop();
		http.stop(0);
	}

	/** The loopback REST and SOAP server: the WSDL, the SOAP answer and the REST echo. */
	static String answer(String method, String uri, String auth, String body) {
		// uri holds the query too, so "?wsdl" tells the WSDL download apart from the SOAP call on
		// the same path.
		if (uri.endsWith("greeting?wsdl")) {
			// The WSDL's service address points back at this server's own port, so the client
			// reading it posts the SOAP call here.
			return wsdl("http://127.0.0.1:" + http.getAddress().getPort() + "/greeting");
		}
		if (uri.endsWith("greeting")) {
			// (?s) lets .* span line breaks, and the group keeps the text between the name tags;
			// e.g. a body holding <g:name>Ana</g:name> gives "Ana", so the reply reads "Hello
			// Ana". With no name element the whole body is kept.
			String name = body.replaceAll("(?s).*<g:name>(.*)</g:name>.*", "$1");
			return "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body><g:GetGreetingResponse xmlns:g=\"urn:jetl:greeting\">"
					+ "<g:text>Hello " + name + "</g:text></g:GetGreetingResponse></soapenv:Body></soapenv:Envelope>";
		}
		// The REST echo returns the method, the URI with its query, the Authorization header and
		// the body. Double quotes in the body become single quotes so the JSON string stays whole,
		// e.g. {"user":"rest-user"} comes back as {'user':'rest-user'}. A missing header is echoed
		// as "null" by string concatenation.
		return "{\"method\":\"" + method + "\",\"uri\":\"" + uri + "\",\"auth\":\"" + auth + "\",\"body\":\"" + body.replace("\"", "'") + "\"}";
	}

	/**
	 * Builds a document/literal WSDL with one operation, GetGreeting, whose input element carries
	 * a name and whose output element carries a text, served at the given endpoint.
	 */
	public static String wsdl(String endpoint) {
		return "<definitions xmlns=\"http://schemas.xmlsoap.org/wsdl/\" xmlns:soap=\"http://schemas.xmlsoap.org/wsdl/soap/\" xmlns:xs=\"http://www.w3.org/2001/XMLSchema\""
				+ " xmlns:g=\"urn:jetl:greeting\" targetNamespace=\"urn:jetl:greeting\"><types><xs:schema targetNamespace=\"urn:jetl:greeting\" elementFormDefault=\"qualified\">"
				+ "<xs:element name=\"GetGreeting\"><xs:complexType><xs:sequence><xs:element name=\"name\" type=\"xs:string\"/></xs:sequence></xs:complexType></xs:element>"
				+ "<xs:element name=\"GetGreetingResponse\"><xs:complexType><xs:sequence><xs:element name=\"text\" type=\"xs:string\"/></xs:sequence></xs:complexType></xs:element>"
				+ "</xs:schema></types><message name=\"In\"><part name=\"p\" element=\"g:GetGreeting\"/></message><message name=\"Out\"><part name=\"p\" element=\"g:GetGreetingResponse\"/></message>"
				+ "<portType name=\"Greeting\"><operation name=\"GetGreeting\"><input message=\"g:In\"/><output message=\"g:Out\"/></operation></portType>"
				+ "<binding name=\"GreetingSoap\" type=\"g:Greeting\"><soap:binding transport=\"http://schemas.xmlsoap.org/soap/http\"/><operation name=\"GetGreeting\">"
				+ "<soap:operation soapAction=\"urn:GetGreeting\"/><input><soap:body use=\"literal\"/></input><output><soap:body use=\"literal\"/></output></operation></binding>"
				+ "<service name=\"GreetingService\"><port name=\"GreetingPort\" binding=\"g:GreetingSoap\"><soap:address location=\"" + endpoint + "\"/></port></service></definitions>";
	}

	/**
	 * Deleting first leaves a single row for the key; shdesc is concatenated into the SQL, and
	 * only fixed keys are passed here.
	 */
	static void config(String shdesc, String value) throws Exception {
		JobDB.exec("bdjetl", "DELETE FROM JETL_U_CONFIG WHERE SHDESC = '" + shdesc + "'");
		JobDB.insert("JETL_U_CONFIG", "SHDESC, VALUE", shdesc, value);
	}

	/**
	 * Reads a result file as UTF-8, the charset the tests write their inputs in.
	 */
	static String read(File file) throws Exception {
		return Files.readString(file.toPath(), StandardCharsets.UTF_8);
	}

	// ---- Mail ----

	@Test
	void mailFromTemplateWithQueryAndAttachmentIsSentAndItsAttachmentReceivedOverImaps() throws Exception {
		// SMTP host and port are read from JETL_U_CONFIG; the port is GreenMail's dynamic SMTP
		// port.
		config("SMTP_SERVER", "127.0.0.1");
		config("SMTP_SERVER_PORT", String.valueOf(mail.getSmtp().getPort()));
		JobDB.exec("jetl_src", "CREATE TABLE MSG_ORDERS (CUSTOMER VARCHAR(50), EMAIL VARCHAR(50), TOTAL INT); INSERT INTO MSG_ORDERS VALUES ('Ana', 'ana@jetl.test', 42)");
		// Tag MSGORDERS runs its VALUE query on the source connection; the mail text then refers
		// to its columns as <<JETL:TAG:MSGORDERS:column>>.
		JobDB.insert("JETL_T_TAG", "TAG_NAME, VALUE, TAG_TYPE_ID, FG_ATV, CONNECTION_ID", "MSGORDERS", "SELECT CUSTOMER, EMAIL, TOTAL FROM MSG_ORDERS", 2, "S", intMariaSrc);
		// The expected text below shows the subject placed in the h1 and the message body right
		// after it.
		int template = JobDB.insert("JETL_T_MAIL_TEMPLATE", "SHDESC, HTML_CONTENT", "MSG", "<html><body><h1><<JETL:MAIL:SUBJECT>></h1><<JETL:MAIL:BODY>></body></html>");
		// The file name is what the ATTACHMENT pattern below gives once <<PARM1>> is filled with
		// the value passed to the job.
		File report = new File(work, "report_2026.csv");
		FileUtils.writeStringToFile(report, "id;total\n1;42", StandardCharsets.UTF_8);
		// The recipient and the greeting come from the tag's single row; the subject and the
		// attachment path come from PARM1.
		int send = JobDB.insert("JETL_T_MAIL", "MAIL_NAME, MESSAGE, SUBJECT, SENDER, RECIPIENT, ATTACHMENT, SEND_EMPTY_MAIL, MAIL_TEMPLATE_ID, MAIL_TYPE_ID, SEND_RECEIVE",
				"MSG SEND", "Dear <<JETL:TAG:MSGORDERS:CUSTOMER>>, your total is <<JETL:TAG:MSGORDERS:TOTAL>>.", "Orders <<PARM1>>", "jetl@jetl.test",
				"<<JETL:TAG:MSGORDERS:EMAIL>>", work.getPath() + "/report_<<PARM1>>.csv", "N", template, 1, "SEND");
		// The value in the fifth argument fills <<PARM1>>, as the subject and attachment checks
		// show; the other parameters are empty.
		JiangETLMail cnMail = new JiangETLMail(String.valueOf(send), JobDB.mapConnection(), "MSG SEND", "", "2026", "", "", "", "", "", "", "", logger);
		cnMail.execute();
		// One destination, because the tag query returns a single row, whose EMAIL becomes the
		// recipient.
		assertEquals(1, cnMail.getDestinyCount());
		MimeMessage[] received = mail.getReceivedMessages();
		assertEquals(1, received.length);
		assertEquals("Orders 2026", received[0].getSubject());
		// The whole raw message holds both the rendered template and the attachment's file name,
		// so both are checked in one string.
		String raw = GreenMailUtil.getWholeMessage(received[0]);
		assertTrue(raw.contains("<h1>Orders 2026</h1>Dear Ana, your total is 42."), raw);
		assertTrue(raw.contains("report_2026.csv"), raw);

		// The receive side uses a GMAIL-type connection whose URL is host:port of GreenMail's
		// IMAPS server, logging in as the mailbox created in setUp.
		int imap = JobDB.connection("MSG IMAP", "GMAIL", "127.0.0.1:" + mail.getImaps().getPort(), "ana", "ana-secret");
		File inbox = new File(work, "inbox");
		// Subject "Orders" selects the message sent above; the attachment pattern with a wildcard
		// sets both the inbox folder and which attachment names are saved.
		int receive = JobDB.insert("JETL_T_MAIL", "MAIL_NAME, MESSAGE, SUBJECT, SENDER, ATTACHMENT, MAIL_TYPE_ID, SEND_RECEIVE, CONNECTION_ID",
				"MSG RECEIVE", "", "Orders", "", inbox.getPath() + "/report_*.csv", 2, "RECEIVE", imap);
		new JiangETLMail(String.valueOf(receive), JobDB.mapConnection(), "MSG RECEIVE", "", "", "", "", "", "", "", "", "", logger).execute();
		// Removing carriage returns makes the comparison independent of line-ending changes made
		// on the way through the mail server.
		assertEquals("id;total\n1;42", read(new File(inbox, "report_2026.csv")).replace("\r", ""));

		// an empty parameter leaves its placeholder, whose ">>" comes before the tag's
		int unfilled = JobDB.insert("JETL_T_MAIL", "MAIL_NAME, MESSAGE, SUBJECT, SENDER, RECIPIENT, SEND_EMPTY_MAIL, MAIL_TYPE_ID, SEND_RECEIVE",
				"MSG UNFILLED", "Run <<PARM1>> for <<JETL:TAG:MSGORDERS:CUSTOMER>>", "MSG unfilled", "jetl@jetl.test", "ana@jetl.test", "N", 1, "SEND");
		// No parameter is given, so <<PARM1>> has nothing to fill it.
		new JiangETLMail(String.valueOf(unfilled), JobDB.mapConnection(), "MSG UNFILLED", "", "", "", "", "", "", "", "", "", logger).execute();
		// The mailbox still holds the first message, so this one is found by its subject.
		MimeMessage sent = java.util.Arrays.stream(mail.getReceivedMessages()).filter(m -> GreenMailUtil.getWholeMessage(m).contains("Subject: MSG unfilled")).findFirst().orElseThrow();
		assertTrue(GreenMailUtil.getWholeMessage(sent).contains("Run <<PARM1>> for Ana"), GreenMailUtil.getWholeMessage(sent));
	}

	// ---- SMS and WhatsApp through the gateway stand-in ----

	@Test
	void smsGoesToEveryRecipientAndFailsWhenTheGatewayRefusesAll() throws Exception {
		// The SMS job reads its gateway address from the URL_SMS key.
		config("URL_SMS", gateway.getURL() + "/sms");
		// Two recipients separated by ";", so two messages are expected.
		int sms = JobDB.insert("JETL_T_SMS", "SMS_NAME, MESSAGE, RECIPIENT, SMS_TYPE_ID", "MSG SMS", "Load <<PARM1>> done", "5511999990000;5511999990001", 1);
		new JiangETLSMS(String.valueOf(sms), JobDB.mapConnection(), 0, "MSG SMS", "orders", "", "", "", "", "", "", "", logger).execute();
		// Each recipient gets one message, prefixed with "JETL - " and with PARM1 filled by
		// "orders".
		assertEquals(2, gateway.received.stream().filter(m -> m.get("channel").equals("sms") && m.get("message").equals("JETL - Load orders done")).count(), gateway.received.toString());

		// A recipient that is not a phone number, so no message is sent.
		int bad = JobDB.insert("JETL_T_SMS", "SMS_NAME, MESSAGE, RECIPIENT, SMS_TYPE_ID", "MSG SMS BAD", "x", "not-a-phone", 1);
		Exception ex = assertThrows(Exception.class, () -> new JiangETLSMS(String.valueOf(bad), JobDB.mapConnection(), 0, "MSG SMS BAD", "", "", "", "", "", "", "", "", logger).execute());
		// The job fails with a message stating that the total of SMS sent was 0.
		assertTrue(ex.getMessage().contains("O total de SMS(s) enviado(s) foi 0"), ex.toString());
	}

	@Test
	void whatsAppSendsMediaToUserThroughConnectionGateway() throws Exception {
		// The connection's URL is the gateway itself, and its user and password are the ones the
		// gateway was built to accept.
		int conn = JobDB.connection("MSG WA", "WHATSAPP", gateway.getURL(), "wa-user", "wa-secret");
		File photo = new File(work, "chart.png");
		// The content is irrelevant; the gateway's record is matched by file name.
		FileUtils.writeByteArrayToFile(photo, new byte[] { 1, 2, 3, 4 });
		int wa = JobDB.insert("JETL_T_WHATSAPP", "WHATSAPP_NAME, MESSAGE, RECIPIENT, ATTACHMENT, CONNECTION_ID, WHATSAPP_TYPE_ID", "MSG WA", "Chart of <<PARM1>>",
				"5511988887777", photo.getPath(), conn, 1);
		new JiangETLWhatsApp(String.valueOf(wa), JobDB.mapConnection(), conn, "MSG WA", "today", "", "", "", "", "", "", "", logger).execute();
		// One record must carry the channel, the attachment's file name and the message with PARM1
		// filled by "today".
		assertTrue(gateway.received.stream().anyMatch(m -> m.get("channel").equals("whatsapp") && "chart.png".equals(m.get("file")) && m.get("message").equals("Chart of today")),
				gateway.received.toString());
	}

	// ---- MS Teams through the MS Graph stand-in ----

	@Test
	void msTeamsRedeemsRefreshTokenSendsChatMessageAndKeepsNewTokens() throws Exception {
		// Built with the client id, the secret and the first refresh token; start(0) picks a free
		// port and returns the base type, hence the cast.
		MSGraphStandIn graph = (MSGraphStandIn) new MSGraphStandIn("client-1", "secret-1", "refresh-0").start(0);
		// System properties the job reads for the login address and the API base, both pointing at
		// graph.
		System.setProperty("jetl.msgraph.login.url", graph.getURL() + "/login");
		System.setProperty("jetl.msgraph.url", graph.getURL() + "/v1.0");
		try {
			// Fields are joined with "||JETL||"; the last one holds the refresh token graph was
			// built with, and the fourth is empty.
			int conn = JobDB.connection("MSG GRAPH", "MS-GRAPH", "tenant-1||JETL||jetl@jetl.test||JETL||secret-1||JETL||||JETL||refresh-0", "client-1", "");
			int teams = JobDB.insert("JETL_T_MSTEAMS", "MSTEAMS_NAME, MESSAGE, RECIPIENT, CONNECTION_ID, MSTEAMS_IMPORTANCE, MSTEAMS_TYPE_ID", "MSG TEAMS", "Job <<PARM1>> ended",
					"bob@jetl.test", conn, "high", 1);
			new JiangETLMSTeams(String.valueOf(teams), JobDB.mapConnection(), conn, "MSG TEAMS", "X", "", "", "", "", "", "", "", logger).execute();
			assertTrue(graph.chats.toString().contains("Job X ended") && graph.chats.toString().contains("bob@jetl.test"), graph.chats.toString());
			// After the run the stored URL must no longer end with the first refresh token, which
			// shows the job wrote the new tokens back to the row.
			String url = JobDB.value("bdjetl", "SELECT CONNECTION_URL FROM JETL_T_CONNECTION WHERE CONNECTION_ID = ?", conn);
			assertFalse(url.endsWith("refresh-0"), url);

			// with no refresh token the client credentials give an access token alone
			int credentials = JobDB.connection("MSG GRAPH CC", "MS-GRAPH", "tenant-1||JETL||jetl@jetl.test||JETL||secret-1", "client-1", "");
			int alone = JobDB.insert("JETL_T_MSTEAMS", "MSTEAMS_NAME, MESSAGE, RECIPIENT, CONNECTION_ID, MSTEAMS_IMPORTANCE, MSTEAMS_TYPE_ID", "MSG TEAMS CC", "Job <<PARM1>> ended",
					"bob@jetl.test", credentials, "high", 1);
			new JiangETLMSTeams(String.valueOf(alone), JobDB.mapConnection(), credentials, "MSG TEAMS CC", "Y", "", "", "", "", "", "", "", logger).execute();
			assertTrue(graph.chats.toString().contains("Job Y ended"), graph.chats.toString());

			// a tag row that cannot be sent after one that was fails the run
			File report = new File(work, "teams_report.csv");
			FileUtils.writeStringToFile(report, "id;total\n1;42", StandardCharsets.UTF_8);
			// Two rows: "report" points at the file written above, and "missing" at a file that is
			// never created.
			JobDB.exec("jetl_src", "CREATE TABLE MSG_TEAMS_FILES (NAME VARCHAR(50), PATH VARCHAR(200)); INSERT INTO MSG_TEAMS_FILES VALUES ('report', '" + report.getPath()
					+ "'), ('missing', '" + new File(work, "teams_missing.csv").getPath() + "')");
			// NAME DESC makes "report" come before "missing", so one row is sent before the
			// failing one.
			JobDB.insert("JETL_T_TAG", "TAG_NAME, VALUE, TAG_TYPE_ID, FG_ATV, CONNECTION_ID", "MSGTEAMSFILES", "SELECT NAME, PATH FROM MSG_TEAMS_FILES ORDER BY NAME DESC", 2, "S", intMariaSrc);
			int files = JobDB.insert("JETL_T_MSTEAMS", "MSTEAMS_NAME, MESSAGE, RECIPIENT, ATTACHMENT, CONNECTION_ID, MSTEAMS_IMPORTANCE, MSTEAMS_TYPE_ID", "MSG TEAMS FILES",
					"File <<JETL:TAG:MSGTEAMSFILES:NAME>>", "bob@jetl.test", "<<JETL:TAG:MSGTEAMSFILES:PATH>>", credentials, "normal", 1);
			// The missing attachment must make execute throw even though one row was already sent.
			assertThrows(Exception.class, () -> new JiangETLMSTeams(String.valueOf(files), JobDB.mapConnection(), credentials, "MSG TEAMS FILES", "", "", "", "", "", "", "", "", logger).execute());
			// The row sent before the failure stays in graph's chats.
			assertTrue(graph.chats.toString().contains("File report"), graph.chats.toString());
		} finally {
			graph.stop();
		}
	}

	// ---- REST API and Web service on the loopback server ----

	@Test
	void restApiSendsHeadersAndParametersSavesBodyAndFailsOnUnreachableHost() throws Exception {
		// Base path /api of the shared server; the "#NO_PROXY" suffix is part of the connection
		// URL the job is given.
		int conn = JobDB.connection("MSG REST", "REST-API", "http://127.0.0.1:" + http.getAddress().getPort() + "/api#NO_PROXY", "rest-user", "rest-pass");
		// Header lines are separated by "\n" and take the connection's user and password through
		// placeholders; the query parameter takes PARM1.
		int get = JobDB.insert("JETL_T_REST_API", "REST_API_NAME, REQUEST_TYPE, REQUEST_ENDPOINT, REQUEST_HEADER, QUERY_PARAMS, DESTINY_DIRECTORY, FILENAME, CONNECTION_ID",
				"MSG GET", "GET", "orders", "Authorization: Basic <<JETL:CONNECTION:USER>>:<<JETL:CONNECTION:PASSWORD>>\nX-Trace: t1", "status=<<PARM1>>", work.getPath(), "orders.json", conn);
		// "open" fills PARM1, so the echoed query is status=open.
		new JiangETLRestAPI(String.valueOf(get), JobDB.mapConnection(), "MSG GET", "open", "", "", "", "", "", "", "", 1, "admin", logger, 0).execute();
		String saved = read(new File(work, "orders.json"));
		assertTrue(saved.contains("\"uri\":\"/api/orders?status=open\""), saved);
		// The echoed Authorization header must carry the Base64 of "user:password", though the row
		// holds them in plain text.
		assertTrue(saved.contains("Basic " + Base64.getEncoder().encodeToString("rest-user:rest-pass".getBytes())), saved);

		// PATH_PARAMS are added after the endpoint, giving /api/orders/42/close, and the JSON body
		// takes the connection user.
		int post = JobDB.insert("JETL_T_REST_API", "REST_API_NAME, REQUEST_TYPE, REQUEST_ENDPOINT, REQUEST_HEADER, PATH_PARAMS, BODY_PARAMS, DESTINY_DIRECTORY, FILENAME, CONNECTION_ID",
				"MSG POST", "POST", "orders", "Content-Type: application/json", "42/close", "{\"user\":\"<<JETL:CONNECTION:USER>>\"}", work.getPath(), "closed.json", conn);
		new JiangETLRestAPI(String.valueOf(post), JobDB.mapConnection(), "MSG POST", "", "", "", "", "", "", "", "", 2, "admin", logger, 0).execute();
		saved = read(new File(work, "closed.json"));
		// The body's double quotes come back as single quotes, as answer() rewrites them.
		assertTrue(saved.contains("\"method\":\"POST\",\"uri\":\"/api/orders/42/close\"") && saved.contains("{'user':'rest-user'}"), saved);

		// A loopback port the test expects to have no listener, so the request cannot connect.
		int down = JobDB.connection("MSG REST DOWN", "REST-API", "http://127.0.0.1:9/api#NO_PROXY", "", "");
		int fail = JobDB.insert("JETL_T_REST_API", "REST_API_NAME, REQUEST_TYPE, REQUEST_ENDPOINT, DESTINY_DIRECTORY, FILENAME, CONNECTION_ID", "MSG DOWN", "GET", "x", work.getPath(), "down.json", down);
		assertThrows(Exception.class, () -> new JiangETLRestAPI(String.valueOf(fail), JobDB.mapConnection(), "MSG DOWN", "", "", "", "", "", "", "", "", 3, "admin", logger, 0).execute());
		// A failed call must not leave a result file.
		assertFalse(new File(work, "down.json").exists());
	}

	@Test
	void restApiFailsAndSavesNothingWhenTheServerAnswersAnErrorStatus() throws Exception {
		// A separate server that answers 404 with a JSON body to every path.
		HttpServer missing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		missing.createContext("/", exchange -> {
			byte[] body = "{\"error\":\"not found\"}".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(404, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		missing.start();
		try {
			int conn = JobDB.connection("MSG REST 404", "REST-API", "http://127.0.0.1:" + missing.getAddress().getPort() + "/api#NO_PROXY", "", "");
			int get = JobDB.insert("JETL_T_REST_API", "REST_API_NAME, REQUEST_TYPE, REQUEST_ENDPOINT, DESTINY_DIRECTORY, FILENAME, CONNECTION_ID", "MSG 404", "GET", "orders", work.getPath(), "missing.json", conn);
			Exception ex = assertThrows(Exception.class, () -> new JiangETLRestAPI(String.valueOf(get), JobDB.mapConnection(), "MSG 404", "", "", "", "", "", "", "", "", 4, "admin", logger, 0).execute());
			// The exception message must carry the status code.
			assertTrue(ex.getMessage().contains("404"), ex.toString());
			assertFalse(new File(work, "missing.json").exists());
		} finally {
			// Stopped in finally so a failed assertion does not leave it bound.
			missing.stop(0);
		}
	}

	@Test
	void webServiceReadsWsdlCallsOperationAndSavesResponse() throws Exception {
		// The SOAP request body, with PARM1 inside the name element that answer() extracts.
		String envelope = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:g=\"urn:jetl:greeting\"><soapenv:Body>"
				+ "<g:GetGreeting><g:name><<PARM1>></g:name></g:GetGreeting></soapenv:Body></soapenv:Envelope>";
		// INITIAL_WSDL is the address answer() serves the WSDL on; FILENAME takes PARM1 too.
		int ws = JobDB.insert("JETL_T_WEBSERVICE", "WEBSERVICE_NAME, INITIAL_WSDL, OPERATION_NAME, OPERATION_CONTENT, DESTINY_DIRECTORY, FILENAME", "MSG WS",
				"http://127.0.0.1:" + http.getAddress().getPort() + "/greeting?wsdl", "GetGreeting", envelope, work.getPath(), "greeting_<<PARM1>>.xml");
		new JiangETLWebservice(String.valueOf(ws), JobDB.mapConnection(), "MSG WS", "Ana", "", "", "", "", "", "", "", logger).execute();
		// "Ana" fills both the file name and the name sent, so the saved reply holds "Hello Ana".
		String saved = read(new File(work, "greeting_Ana.xml"));
		assertTrue(saved.contains("Hello Ana"), saved);
	}

	// ---- SharePoint 365 through the site stand-in ----

	static void sharePoint(String url, String body) throws Exception {
		// Seeds the site directly over HTTP with Basic credentials before any job runs; any status
		// of 300 or more fails the test with the reply body.
		HttpResponse<String> response = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(url)).POST(HttpRequest.BodyPublishers.ofString(body))
				.header("Authorization", "Basic " + Base64.getEncoder().encodeToString("sp-user:sp-pass".getBytes())).header("Content-Type", "application/json").build(),
				HttpResponse.BodyHandlers.ofString());
		assertTrue(response.statusCode() < 300, response.body());
	}

	int sharePointJob(String name, String type, int conn, String columns, String resultsType, String destiny) throws Exception {
		// The type id comes from JobDB.reference, which adds the type row when the seed lacks it;
		// every job here works on the "Orders" list.
		return JobDB.insert("JETL_T_SHAREPOINT", "SHAREPOINT_NAME, SHAREPOINT_TYPE_ID, CONNECTION_ID, LIST_NAME, COLUMNS, FILTER, VIEW_NAME, RESULTS_TYPE, RESULTS_DESTINY, ENCODING_ID",
				name, JobDB.reference("JETL_R_SHAREPOINT_TYPE", "SHAREPOINT_TYPE_ID", type), conn, "Orders", columns, "", "", resultsType, destiny, 1);
	}

	@Test
	void sharePointSavesListsAndDeletesItems() throws Exception {
		// Built with user, password, token and the work folder; cast from the base type that
		// start(0) returns.
		SharePointSiteStandIn site = (SharePointSiteStandIn) new SharePointSiteStandIn("sp-user", "sp-pass", "sp-token", work).start(0);
		try {
			String url = site.getURL() + "/sites/jetl";
			// Creates the Orders list, then one item in it, so the list job later finds two items.
			sharePoint(url + "/_api/web/lists", "{\"Title\":\"Orders\"}");
			sharePoint(url + "/_api/web/lists/getbytitle('Orders')/items", "{\"Title\":\"Order 1\",\"Status\":\"open\"}");
			int conn = JobDB.connection("MSG SP", "SHAREPOINT 365", url, "sp-user", "sp-pass");

			// COLUMNS holds name=value pairs joined by "||JETL||"; "new" fills PARM1, so the item
			// gets Status new.
			JiangETLSharePoint save = new JiangETLSharePoint(String.valueOf(sharePointJob("MSG SP SAVE", "SAVE LIST ITEM", conn, "Title=Order 2||JETL||Status=<<PARM1>>", "", "")),
					JobDB.mapConnection(), conn, "MSG SP SAVE", "new", "", "", "", "", "", "", "", logger);
			save.execute();
			File file = new File(work, "orders.csv");
			// LIST of the Title and Status columns written to a FILE at the given path.
			JiangETLSharePoint list = new JiangETLSharePoint(String.valueOf(sharePointJob("MSG SP LIST", "LIST", conn, "Title,Status", "FILE", file.getPath())),
					JobDB.mapConnection(), conn, "MSG SP LIST", "", "", "", "", "", "", "", "", logger);
			list.execute();
			assertEquals(2, list.getTotalRegistrosProcessados());
			// The file quotes every value, separates with ";", starts with a header line and lists
			// the items in the order they were added.
			assertEquals("\"Title\";\"Status\"\n\"Order 1\";\"open\"\n\"Order 2\";\"new\"\n", read(file).replace("\r", ""));

			// The first key is taken as the first item, Order 1, which the checks below expect to
			// be the one deleted.
			String id = String.valueOf(site.getList("Orders").keySet().iterator().next());
			// The item id goes in RESULTS_DESTINY, where the helper puts its last argument.
			new JiangETLSharePoint(String.valueOf(sharePointJob("MSG SP DEL", "DELETE LIST ITEM", conn, "", "", id)), JobDB.mapConnection(), conn, "MSG SP DEL",
					"", "", "", "", "", "", "", "", logger).execute();
			assertEquals(1, site.getList("Orders").size());
			assertTrue(site.getList("Orders").values().iterator().next().toString().contains("Order 2"));
		} finally {
			site.stop();
		}
	}

	// ---- Tableau: tabcmd and REST ----

	@Test
	void tableauRefreshesExtractThroughTabcmdAndRest() throws Exception {
		// tableau is seeded with one project, Sales, holding the datasource Orders DS; cast from
		// the base type start(0) returns.
		TableauServerStandIn tableau = (TableauServerStandIn) new TableauServerStandIn("jetl", "tab-user", "tab-pass", JsonParser.parseString(
				"{\"projects\":[{\"name\":\"Sales\"}],\"datasources\":[{\"name\":\"Orders DS\",\"project\":\"Sales\"}]}").getAsJsonObject()).start(0);
		try {
			// TABCMD points at the tabcmd script in stubs/bin, two folders above the home
			// directory.
			config("TABCMD", Path.of(JobDB.home).getParent().getParent().resolve("stubs/bin/tabcmd").toAbsolutePath().toString());
			// Both connections use the server URL followed by "||jetl", the site name tableau was
			// built with.
			int tabcmd = JobDB.connection("MSG TABCMD", "TABLEAU-TABCMD", tableau.getURL() + "||jetl", "tab-user", "tab-pass");
			int rest = JobDB.connection("MSG TABREST", "TABLEAU-REST-API", tableau.getURL() + "||jetl", "tab-user", "tab-pass");
			// The same job definition runs once per connection, so tableau should record one job
			// for each.
			for (int conn : new int[] { tabcmd, rest }) {
				int id = JobDB.insert("JETL_T_TABLEAU", "TABLEAU_NAME, PROJECT_NAME, OBJECT_NAME, CONNECTION_ID, DIRECTORY, FILENAME, OBJECT_FILTER, PARENT_PROJECT_NAME, PAGE_LAYOUT, PAGE_SIZE, TABLEAU_TYPE_ID",
						"MSG TABLEAU", "Sales", "Orders DS", conn, "", "", "", "", "", "", 1);
				new JiangETLTableau(String.valueOf(id), JobDB.mapConnection(), conn, "MSG TABLEAU", "", "", "", "", "", "", "", "", logger).execute();
			}
			assertEquals(2, tableau.jobs.size(), tableau.jobs.toString());
			// The second job, from the REST connection, is expected to be a RefreshExtract.
			assertTrue(tableau.jobs.get(1).toString().contains("RefreshExtract"), tableau.jobs.toString());

			int missing = JobDB.insert("JETL_T_TABLEAU", "TABLEAU_NAME, PROJECT_NAME, OBJECT_NAME, CONNECTION_ID, DIRECTORY, FILENAME, OBJECT_FILTER, PARENT_PROJECT_NAME, PAGE_LAYOUT, PAGE_SIZE, TABLEAU_TYPE_ID",
					"MSG TABLEAU MISSING", "Sales", "No such DS", tabcmd, "", "", "", "", "", "", 1);
			// A datasource that does not exist makes the tabcmd run end in an error the job
			// reports.
			Exception ex = assertThrows(Exception.class, () -> new JiangETLTableau(String.valueOf(missing), JobDB.mapConnection(), tabcmd, "MSG TABLEAU MISSING", "", "", "", "", "", "", "", "", logger).execute());
			assertTrue(ex.getMessage().contains("Process finished with errors"), ex.toString());
		} finally {
			tableau.stop();
		}
	}

	// ---- Twitter search into a table ----

	@Test
	void twitterSearchIsWrittenToTable() throws Exception {
		TwitterStandIn twitter = (TwitterStandIn) new TwitterStandIn().start(0);
		// Points twitter4j's REST calls at twitter; the property is cleared in finally.
		System.setProperty("twitter4j.restBaseURL", twitter.getURL() + "/1.1/");
		try {
			// The same consumer key and token are stored on the connection row below, so the job
			// sees the posts made here.
			ConfigurationBuilder cb = new ConfigurationBuilder().setOAuthConsumerKey("ck").setOAuthConsumerSecret("cs").setOAuthAccessToken("jetlbot-1").setOAuthAccessTokenSecret("ts");
			twitter4j.Twitter poster = new TwitterFactory(cb.build()).getInstance();
			// Two of the three posts contain "etl", which is why two rows are expected.
			poster.updateStatus("the etl load finished");
			poster.updateStatus("lunch time");
			poster.updateStatus("another etl run");
			// The 'old' row is there to show, through the check after the run, that the job clears
			// the table before writing.
			JobDB.exec("jetl_dst", "CREATE TABLE MSG_TWEETS (ID VARCHAR(30), CREATED_AT VARCHAR(30), SCREEN_NAME VARCHAR(50), RETWEET_FLAG VARCHAR(10), SOURCE VARCHAR(200), "
					+ "RETWEET_COUNT VARCHAR(10), FAVORITE_COUNT VARCHAR(10), GEO_LOCATION VARCHAR(100), REPLY_SCREEN_NAME VARCHAR(50), IS_FAVORITED VARCHAR(10), "
					+ "IS_POSSIBLY_SENSITIVE VARCHAR(10), TEXT VARCHAR(300), SEARCH_TEXT VARCHAR(100)); INSERT INTO MSG_TWEETS (ID) VALUES ('old')");
			// Consumer key and secret go in the URL, separated by "#"; the access token is the
			// user and its secret the password.
			int conn = JobDB.connection("MSG TWITTER", "TWITTER", "CONSUMER_KEY=ck#CONSUMER_SECRET=cs", "jetlbot-1", "ts");
			int id = JobDB.insert("JETL_T_TWITTER", "TWITTER_NAME, CONNECTION_ID, SEARCH_TEXT, RESULT_TYPE, LANGUAGE, START_DATE, END_DATE, GEO_LOCATION, RESULTS_TYPE, RESULTS_DESTINY, DESTINY_CONNECTION_ID, DS_QUERY_EXCLUSION, EXCLUSION_TYPE_ID",
					"MSG TWITTER", conn, "etl", "recent", "", "", "", "", "TABLE", "MSG_TWEETS", intMariaDst, "", 2);
			JiangETLTwitter job = new JiangETLTwitter(String.valueOf(id), JobDB.mapConnection(), conn, "MSG TWITTER", "", "", "", "", "", "", "", "", logger);
			job.execute();
			assertEquals(2, job.getTotalRegistrosProcessados());
			// Both rows carry the search text, the screen name "jetlbot" and a text containing
			// "etl".
			assertEquals("2", JobDB.value("jetl_dst", "SELECT COUNT(0) FROM MSG_TWEETS WHERE SEARCH_TEXT = ? AND SCREEN_NAME = ? AND TEXT LIKE ?", "etl", "jetlbot", "%etl%"));
			assertEquals("0", JobDB.value("jetl_dst", "SELECT COUNT(0) FROM MSG_TWEETS WHERE ID = ?", "old"));
			// a quote in a tweet is doubled in the file, so the row keeps its columns
			poster.updateStatus("a \"quoted\" word");
			File tweets = new File(work, "tweets.csv");
			// A FILE destination at tweets.csv, with no destination connection and no exclusion
			// type.
			int fileJob = JobDB.insert("JETL_T_TWITTER", "TWITTER_NAME, CONNECTION_ID, SEARCH_TEXT, RESULT_TYPE, LANGUAGE, START_DATE, END_DATE, GEO_LOCATION, RESULTS_TYPE, RESULTS_DESTINY, DESTINY_CONNECTION_ID, DS_QUERY_EXCLUSION, EXCLUSION_TYPE_ID",
					"MSG TWITTER FILE", conn, "quoted", "recent", "", "", "", "", "FILE", tweets.getPath(), 0, "", null);
			new JiangETLTwitter(String.valueOf(fileJob), JobDB.mapConnection(), conn, "MSG TWITTER FILE", "", "", "", "", "", "", "", "", logger).execute();
			// Values are quoted and separated by ";", and the search text follows the tweet's
			// text.
			assertTrue(Files.readString(tweets.toPath()).contains(";\"a \"\"quoted\"\" word\";\"quoted\""), Files.readString(tweets.toPath()));
		} finally {
			System.clearProperty("twitter4j.restBaseURL");
			twitter.stop();
		}
	}

	// ---- Google Analytics: followed to its outbound call, which a proxy on loopback receives ----

	@Test
	void googleAnalyticsSignsInToGoogleThroughTheProxyItIsGiven() throws Exception {
		// The key file the connection row names in P12_FILE.
		File p12 = googleKey(work);
		// Copy-on-write, because the proxy thread adds lines while the test thread reads them.
		java.util.List<String> requests = new java.util.concurrent.CopyOnWriteArrayList<String>();
		// Closing the socket at the end of try stops the proxy thread's loop.
		try (java.net.ServerSocket proxy = googleProxy(requests)) {
			// JDK HTTPS connections read these properties, so the job's call to Google goes
			// through the loopback proxy, which refuses it.
			System.setProperty("https.proxyHost", "127.0.0.1");
			System.setProperty("https.proxyPort", String.valueOf(proxy.getLocalPort()));
			// The connection URL holds "#"-separated settings: the service account, the key file
			// path and the profile id.
			int conn = JobDB.connection("MSG GA", "GOOGLE ANALYTICS", "SERVICE_ACCOUNT_ID=jetl@jetl.iam.gserviceaccount.com#P12_FILE=" + p12.getPath() + "#PROFILE_ID=123", "", "");
			int id = JobDB.insert("JETL_T_GOOGLE_ANALYTICS", "GOOGLE_ANALYTICS_NAME, CONNECTION_ID, START_DATE, END_DATE, METRICS, DIMENSIONS, SORT, FILTERS, SEGMENTS, SAMPLING_LEVEL, "
					+ "INCLUDE_EMPTY_ROWS, START_INDEX, MAX_RESULTS, RESULTS_TYPE, RESULTS_DESTINY, DESTINY_CONNECTION_ID, DS_QUERY_EXCLUSION", "MSG GA", conn, "7daysAgo", "today",
					"ga:sessions", "ga:date", "", "", "", "", "N", 0, 0, "FILE", new File(work, "ga.csv").getPath(), 0, "");
			// The refused proxy call makes execute throw; the test only checks that Google was
			// contacted.
			assertThrows(Exception.class, () -> new JiangETLGoogleAnalytics(String.valueOf(id), JobDB.mapConnection(), conn, "MSG GA", "", "", "", "", "", "", "", "", logger).execute());
		} finally {
			System.clearProperty("https.proxyHost");
			System.clearProperty("https.proxyPort");
		}
		// Checked after finally, once the properties are cleared: some request line must match
		// GOOGLE_CONNECT.
		assertTrue(requests.stream().anyMatch(line -> line.matches(GOOGLE_CONNECT)), requests.toString());
	}

	/** The first line of a proxied call to Google. */
	public static final String GOOGLE_CONNECT = "CONNECT [a-z0-9.]*google(apis)?\\.com:443 .*";

	/** A service account key (PKCS12, alias privatekey, password notasecret) made in dir. */
	public static File googleKey(File dir) throws Exception {
		File p12 = new File(dir, "ga.p12");
		// keytool fails when the alias already exists in the keystore, so an earlier file is
		// deleted first.
		p12.delete();
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "privatekey", "-keyalg", "RSA", "-keysize", "2048",
				"-dname", "CN=jetl", "-storetype", "PKCS12", "-keystore", p12.getPath(), "-storepass", "notasecret", "-keypass", "notasecret").redirectErrorStream(true).start();
		// Exit code 0 is required; keytool's combined output is the failure message.
		assertEquals(0, keytool.waitFor(), new String(keytool.getInputStream().readAllBytes()));
		return p12;
	}

	/** A proxy on loopback that keeps the first line of each request and refuses it. */
	public static java.net.ServerSocket googleProxy(java.util.List<String> requests) throws Exception {
		// Listens on the loopback address only, with a backlog of 5, on a free port.
		java.net.ServerSocket proxy = new java.net.ServerSocket(0, 5, java.net.InetAddress.getLoopbackAddress());
		Thread thread = new Thread(() -> {
			// Once proxy is closed, accept throws, the catch swallows it and this check ends the
			// loop.
			while (!proxy.isClosed()) {
				try (java.net.Socket socket = proxy.accept()) {
					// Only the first line is kept; for an HTTPS call through a proxy it is the
					// CONNECT line with host and port.
					requests.add(new java.io.BufferedReader(new java.io.InputStreamReader(socket.getInputStream())).readLine());
					// The 403 refuses the tunnel, so the client's call fails without reaching any
					// host.
					socket.getOutputStream().write("HTTP/1.1 403 Forbidden\r\nContent-Length: 0\r\n\r\n".getBytes());
				} catch (Exception ex) {
				}
			}
		});
		// Daemon, so this thread does not keep the JVM from exiting.
		thread.setDaemon(true);
		thread.start();
		return proxy;
	}
}
