/*
 * Starts the assembled server as a child JVM and waits until its metadata database, job workflow
 * and web login all answer. It then drives the server through three channels: the socket protocol
 * via command, JSON posts to the servlets via post, and direct SQL through the shared static
 * connection db. The tests run in their Order sequence because later ones depend on state left by
 * earlier ones, such as the scheduler restarted in the third test and the single active SQL job
 * created and then deactivated in the sixth. Server work is asynchronous, so checks poll with
 * waitFor. stop asks for SHUTDOWN over the socket and kills the process if it has not exited
 * within a minute.
 */
package com.alnora.etl.server.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alnora.etl.client.desktop.common.JiangNode;
import com.alnora.etl.common.JiangConstants;
import com.alnora.etl.common.JiangUtilsV2;
import com.alnora.etl.common.launcherJETL;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.PrintWriter;
import java.net.CookieManager;
import java.net.Socket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.function.Supplier;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The scheduler, the socket protocol and the cache server of a server started from the assembled
 * home (the working directory of the tests), as users reach them: /servlet/actionAdd, a socket
 * client speaking the protocol's lines, and jobs fired by Quartz. Without a licence key the
 * scheduler allows one active job that is not a CHECK job, so the manual starts run CHECK jobs and
 * the one SQL job is started by its cron schedule.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SchedulerServerTest {

	static final String HOME = launcherJETL.getHomeDir();
	/**
	 * Child server process; its stdout and stderr are merged into logs/scheduler-test.out, which
	 * the cache test reads back.
	 */
	static Process server;
	static Connection db;
	static HashMap<String, String> conf;
	static HttpClient http;
	static String web;
	/**
	 * Id of the SCHEDULER_TEST job group created in start; insertJob puts every job in it, which
	 * lets the menu check find the job under that group.
	 */
	static int intJobGroupId;

	@BeforeAll
	static void start() throws Exception {
		conf = JiangUtilsV2.readConfProperties(HOME + JiangConstants.strServerConfFile);
		// Runs the home's bundled JRE with the home's lib classpath, a temp dir under the home,
		// and the home as its working directory.
		server = new ProcessBuilder(HOME + "/jre/bin/java", "-Djava.io.tmpdir=" + HOME + "/tmp", "-cp", HOME + "/lib/*", "com.alnora.etl.common.launcherJETL")
				.directory(new File(HOME)).redirectErrorStream(true).redirectOutput(new File(HOME + "/logs/scheduler-test.out")).start();
		web = "http://localhost:" + conf.get("server-web-port-local");
		// The database may come up after the process starts, so connecting is retried for up to
		// 120 s; the connection assigned here is the one every SQL helper shares.
		waitFor("the metadata database", 120, () -> {
			try {
				db = DriverManager.getConnection(conf.get("string-conexao"), conf.get("usuario"), conf.get("senha"));
				return true;
			} catch (Exception ex) {
				return false;
			}
		});
		// the scheduler has loaded the job workflow from the cache server: the actions monitor runs
		waitFor("the job workflow", 180, () -> count("SELECT COUNT(0) FROM JETL_T_SYSTEM_MONITOR WHERE SYSTEM_MONITOR_TYPE_ID = 10 AND SYSTEM_MONITOR_STATISTICS = 'Loading Job Workflow v2 Finished'") > 0);
		// The group must exist before any insertJob call, because insertJob reads intJobGroupId;
		// the generated key is the first column of the key result set.
		try (PreparedStatement pstmt = db.prepareStatement("INSERT INTO JETL_R_JOB_GROUP (SHDESC, FLG_RESTRICTED_ACCESS, CREATED_DATE, CREATED_BY, MODIFIED_DATE, MODIFIED_BY) VALUES ('SCHEDULER_TEST', 'N', NOW(), 'admin', NOW(), 'admin')", Statement.RETURN_GENERATED_KEYS)) {
			pstmt.executeUpdate();
			try (ResultSet rs = pstmt.getGeneratedKeys()) {
				rs.next();
				intJobGroupId = rs.getInt(1);
			}
		}
		// The CookieManager keeps the session cookie set by the login, so later posts to actionAdd
		// and jobDelete go out in that same session.
		http = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
		waitFor("the web server", 120, () -> {
			try {
				// The login doubles as a readiness probe: a refused connection throws and counts
				// as false, and the server is ready once the reply body contains admin.
				return post("/servlet/login", "{\"login\":\"admin\",\"password\":\"jetladmin\"}").contains("admin");
			} catch (Exception ex) {
				return false;
			}
		});
	}

	@AfterAll
	static void stop() throws Exception {
		if (server != null) {
			try {
				// A failure is ignored because the server may already be gone; the bounded wait
				// below still decides what happens next.
				command("SHUTDOWN", "admin");
			} catch (Exception ex) {
			}
			// If the process has not exited after 60 s it is destroyed forcibly, so no server
			// outlives the test run.
			if (!server.waitFor(60, java.util.concurrent.TimeUnit.SECONDS)) {
				server.destroyForcibly();
			}
		}
	}

	@Test
	@Order(1)
	void socketRefusesOldVersionAndUnknownCommand() throws Exception {
		// A raw socket is used here instead of command, because command asserts VERSAO_OK and
		// would fail on the wrong version.
		try (Socket socket = new Socket("localhost", Integer.parseInt(conf.get("porta")))) {
			PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
			// Both readers wrap the same input stream: the greeting arrives as a text line and
			// every reply after it as a serialized object. The ObjectInputStream constructor reads
			// the stream header, so it blocks until the server has opened its object stream.
			ObjectInputStream ois = new ObjectInputStream(socket.getInputStream());
			// The greeting line is read and discarded without being checked.
			in.readLine();
			out.println("0.0.1");
			// A wrong version is answered with the expected version after ||, and the same
			// connection then accepts a second attempt.
			assertEquals("VERSAO_INVALIDA||" + JiangConstants.strVersion, ois.readObject());
			out.println(JiangConstants.strVersion);
			assertEquals("VERSAO_OK", ois.readObject());
			out.println("NO_SUCH_COMMAND");
			// An unknown command is answered COMANDO_INVALIDO where a known one gets
			// COMANDO_ACEITO.
			assertEquals("COMANDO_INVALIDO", ois.readObject());
		}
	}

	@Test
	@Order(2)
	void cacheServerBuildsWorkflowAndMenuAndFollowsJobChanges() throws Exception {
		// Job type 3, active, with no command, no schedule and connection 0, the same kind the
		// manual-start tests use.
		int intJobId = insertJob("SCHED_CACHE_A", 3, null, "S", null, 0);
		// The arguments take the form name||user||id.
		assertEquals("UPDATE_JOB_CADEIA_JOBS_OK", command("ATUALIZAR_JOB_CADEIA_JOBS", "SCHED_CACHE_A||admin||" + intJobId));
		// The OK reply comes before the cache has been updated, so the lookup is polled.
		waitFor("the job in the workflow", 60, () -> jobNameInWorkflow(intJobId).equals("SCHED_CACHE_A"));
		// a change of the job reaches the cache through RELOAD_JOB_CADEIA_JOBS
		update("UPDATE JETL_T_JOB SET JOB_NAME = 'SCHED_CACHE_B' WHERE JOB_ID = " + intJobId);
		// The rename goes straight to the table, so the cache still holds SCHED_CACHE_A until this
		// reload.
		assertEquals("RELOAD_JOB_CADEIA_JOBS_OK", command("RELOAD_JOB_CADEIA_JOBS", "SCHED_CACHE_B||admin||" + intJobId));
		waitFor("the changed job in the workflow", 60, () -> jobNameInWorkflow(intJobId).equals("SCHED_CACHE_B"));
		assertTrue(command("GET_JOB_WORKFLOW_LAST", "admin") instanceof LinkedHashMap);

		assertEquals("RELOAD_MENU_OK", command("RELOAD_MENU", "admin||N"));
		// Two menu levels are checked: the JOBS root folder must list the group, and the group
		// node, addressed as name||id||jobJobGroup, must list the job. Because menuNames joins
		// names with ||, contains matches on a substring.
		waitFor("the job group and its job in the menu", 60, () -> menuNames("admin||JOBS||JOBS||folderJob").contains("SCHEDULER_TEST")
				&& menuNames("admin||SCHEDULER_TEST||" + intJobGroupId + "||jobJobGroup").contains("SCHED_CACHE_B"));

		// a deleted job leaves the workflow, and the cache reloads it by its job id (it took the user name for the id)
		post("/servlet/jobDelete", "{\"jobID\": " + intJobId + ", \"jobName\": \"SCHED_CACHE_B\"}");
		// jobNameInWorkflow returns an empty string once the workflow has no entry for the id.
		waitFor("the job out of the workflow", 60, () -> jobNameInWorkflow(intJobId).equals(""));
		// Gives the server time to write its deletion log lines before the output file is read.
		Thread.sleep(3000);
		String strOutput = Files.readString(new File(HOME + "/logs/scheduler-test.out").toPath());
		// The whole output is scanned, including lines from earlier tests; the failure message
		// shows only the tail from the last DELETAR_JOB_CADEIA_JOBS onward.
		assertFalse(strOutput.contains("NumberFormatException"), strOutput.substring(strOutput.lastIndexOf("DELETAR_JOB_CADEIA_JOBS")));
	}

	@Test
	@Order(3)
	void manualStartRunsJobInChildJvm() throws Exception {
		// the scheduler stopped and started again carries out the starts queued by ActionAdd
		command("STOP_SCHEDULE", "admin");
		command("START_SCHEDULE", "admin");
		int intJobId = insertJob("SCHED_START", 3, null, "S", null, 0);
		// referenceDate uses the dd/MM/yyyy format from today(), and jobID is sent as a JSON
		// string.
		action("{\"jobID\":\"" + intJobId + "\",\"actionType\":\"START_JOB\",\"referenceDate\":\"" + today() + "\"}");
		// Status 3 is the finished state, which STATUS_JOB reports as OK below. Before any log row
		// exists, lastStatus returns 0, or -1 on a query error, so the wait keeps polling.
		waitFor("the job run", 120, () -> lastStatus(intJobId) == 3);
		String strStatus = action("{\"actionType\":\"STATUS_JOB\",\"jobID\":\"" + intJobId + "\"}");
		assertTrue(strStatus.contains("\"statusDesc\":\"OK\""), strStatus);
	}

	@Test
	@Order(4)
	void startWithDependenciesRunsTheChainInOrder() throws Exception {
		int intFirst = insertJob("SCHED_CHAIN_1", 3, null, "S", null, 0);
		int intSecond = insertJob("SCHED_CHAIN_2", 3, null, "S", null, 0);
		// Makes the second job depend on the first reaching status 3 (condition type E);
		// JOB_ID_DEPENDENCY is written as a quoted string.
		update("INSERT INTO JETL_L_JOB_DEPENDENCY (STATUS, CONDITION_TYPE, JOB_ID_DEPENDENCY, JOB_ID, CREATED_DATE, CREATED_BY, MODIFIED_DATE, MODIFIED_BY) VALUES (3, 'E', '" + intFirst + "', " + intSecond + ", NOW(), 'admin', NOW(), 'admin')");
		// Reloads the dependent job so the workflow holds the new edge. The fixed 3 s sleep stands
		// in for a poll, since there is no check that the edge arrived.
		command("ATUALIZAR_JOB_CADEIA_JOBS", "SCHED_CHAIN_2||admin||" + intSecond);
		Thread.sleep(3000);
		// The start targets the first job only; the second must be reached through the dependency.
		// Every flag is sent as a string.
		action("{\"jobID\":\"" + intFirst + "\",\"actionType\":\"START_JOB_WITH_DEPENDENCIES\",\"referenceDate\":\"" + today() + "\",\"flgConditionFree\":\"N\",\"updateSchedule\":\"1\",\"dependencyKeep\":\"1\"}");
		waitFor("the dependent job", 120, () -> lastStatus(intSecond) == 3);
		// Order is checked by timestamps: some successful run of the first job ended at or before
		// the moment a log row of the second job was created.
		assertTrue(count("SELECT COUNT(0) FROM JETL_E_JOB_LOG A, JETL_E_JOB_LOG B WHERE A.JOB_ID = " + intFirst + " AND B.JOB_ID = " + intSecond + " AND B.CREATED_DATE >= A.MODIFIED_DATE AND A.STATUS = 3") > 0);
	}

	@Test
	@Order(5)
	void releaseConditionFinishesWithoutRunning() throws Exception {
		int intJobId = insertJob("SCHED_RELEASE", 3, null, "S", null, 0);
		action("{\"jobID\":\"" + intJobId + "\",\"actionType\":\"RELEASE_CONDITION\",\"referenceDate\":\"" + today() + "\"}");
		waitFor("the released job", 120, () -> lastStatus(intJobId) == 3);
		assertTrue(lastMessage(intJobId).contains("Free Condition"), lastMessage(intJobId));
	}

	@Test
	@Order(6)
	void cronJobIsFiredAndStoppedOnRequestAndLicenceRefusesManualStart() throws Exception {
		// The table lives in the metadata database itself. Resetting it to 1, 2 and 3 makes the
		// starting sum 6.
		update("CREATE TABLE IF NOT EXISTS SCHED_ROWS (N INT)");
		update("DELETE FROM SCHED_ROWS");
		update("INSERT INTO SCHED_ROWS VALUES (1), (2), (3)");
		// Type-20 connection that points back at the metadata database with the encrypted
		// password, so the job's UPDATE reaches SCHED_ROWS.
		int intConnectionId = insertConnection();
		// one active job that is not a CHECK job: the scheduler's licence allows it on its schedule
		int intJobId = insertJob("SCHED_CRON", 20, "UPDATE SCHED_ROWS SET N = N + 1", "S", "0/10 * * * * ?", intConnectionId);
		assertEquals("UPDATE_JOB_CADEIA_JOBS_OK", command("ATUALIZAR_JOB_CADEIA_JOBS", "SCHED_CRON||admin||" + intJobId));
		waitFor("the cron run", 120, () -> lastStatus(intJobId) == 3);
		// the statement ran in the child JVM, and the log row holds what the SQL runner reported
		assertTrue(count("SELECT SUM(N) FROM SCHED_ROWS") > 6);
		assertTrue(lastMessage(intJobId).startsWith("Finished"), lastMessage(intJobId));

		// with that job active a manual start is refused by the scheduler's licence check
		int intCheckId = insertJob("SCHED_REFUSED", 3, null, "S", null, 0);
		// Waits longer than the 10-second cron period before attempting the manual start.
		Thread.sleep(11000);
		action("{\"jobID\":\"" + intCheckId + "\",\"actionType\":\"START_JOB\",\"referenceDate\":\"" + today() + "\"}");
		// A refused start is recorded in JETL_H_ACTION_PENDING, where PARAMETERS begins with
		// JOBID=<id><< and MESSAGE holds the reason.
		waitFor("the refusal", 60, () -> count("SELECT COUNT(0) FROM JETL_H_ACTION_PENDING WHERE PARAMETERS LIKE 'JOBID=" + intCheckId + "<<%' AND MESSAGE LIKE '%exceeds the maximum jobs allowed%'") > 0);
		// The refused job must have no job-log row at all.
		assertEquals(0, count("SELECT COUNT(0) FROM JETL_E_JOB_LOG WHERE JOB_ID = " + intCheckId));

		// a long run is stopped on request
		update("UPDATE JETL_T_JOB SET COMMAND = 'SELECT SLEEP(120)', SCHEDULE = '0/5 * * * * ?' WHERE JOB_ID = " + intJobId);
		command("ATUALIZAR_JOB_CADEIA_JOBS", "SCHED_CRON||admin||" + intJobId);
		waitFor("the long run", 120, () -> lastStatus(intJobId) == 2);
		action("{\"jobID\":\"" + intJobId + "\",\"actionType\":\"STOP_JOB\"}");
		// Any status other than 2 is accepted as the outcome of the stop.
		waitFor("the stopped run", 60, () -> lastStatus(intJobId) != 2);
		// Deactivating and reloading the job keeps it from firing again during the later tests.
		update("UPDATE JETL_T_JOB SET FG_ATV = 'N' WHERE JOB_ID = " + intJobId);
		command("ATUALIZAR_JOB_CADEIA_JOBS", "SCHED_CRON||admin||" + intJobId);
	}

	@Test
	@Order(7)
	void systemMonitorLogsCleanupAndServerSettings() throws Exception {
		// More than one heap-statistics row shows the monitor has sampled repeatedly, not just
		// once.
		waitFor("system monitor rows", 60, () -> count("SELECT COUNT(0) FROM JETL_T_SYSTEM_MONITOR A, JETL_R_SYSTEM_MONITOR_TYPE B WHERE A.SYSTEM_MONITOR_TYPE_ID = B.SYSTEM_MONITOR_TYPE_ID AND B.SHDESC = 'JVM_HEAP_STATISTICS'") > 1);

		// Inactive ('N') so the scheduler never runs it; only its log row matters here.
		int intJobId = insertJob("SCHED_CLEAN", 3, null, "N", null, 0);
		// With KEEP_LOG_DAYS at 30, the 100-day-old log row inserted next falls outside the
		// retention window.
		update("INSERT INTO JETL_U_CONFIG (SHDESC, DESCRIPTION, VALUE, CREATED_DATE, CREATED_BY, MODIFIED_DATE, MODIFIED_BY) VALUES ('KEEP_LOG_DAYS', 'test', '30', NOW(), 'admin', NOW(), 'admin')");
		update("INSERT INTO JETL_E_JOB_LOG (JOB_ID, STATUS, MESSAGE, FG_ATV, CREATED_DATE, CREATED_BY, MODIFIED_DATE, MODIFIED_BY, FLG_MANUAL, REFERENCE_DATE) VALUES (" + intJobId + ", 3, 'Finished.', 'S', NOW() - INTERVAL 100 DAY, 'admin', NOW() - INTERVAL 100 DAY, 'admin', 'S', CURDATE())");
		command("START_LOGS_CLEANUP", "admin");
		// GET_LOGS_CLEANUP_STATUS replies with a Boolean, and FALSE is taken as cleanup finished.
		waitFor("the logs cleanup", 120, () -> Boolean.FALSE.equals(command("GET_LOGS_CLEANUP_STATUS", "admin")));
		assertEquals(0, count("SELECT COUNT(0) FROM JETL_E_JOB_LOG WHERE JOB_ID = " + intJobId));
		// Cleanup moves the old row from JETL_E_JOB_LOG into JETL_H_JOB_LOG rather than deleting
		// it outright.
		assertEquals(1, count("SELECT COUNT(0) FROM JETL_H_JOB_LOG WHERE JOB_ID = " + intJobId));

		File fileConf = new File(HOME + JiangConstants.strServerConfFile);
		// The original conf text is kept so the finally block can write it back.
		String strConf = Files.readString(fileConf.toPath());
		try {
			update("UPDATE JETL_U_CONFIG SET VALUE = 'JETL_SCHED' WHERE SHDESC = 'JETL_SERVER_NAME'");
			// UPDATE_SERVER_SETTINGS copies JETL_SERVER_NAME from JETL_U_CONFIG into the conf file
			// as jetl.servername.
			command("UPDATE_SERVER_SETTINGS", "admin||N");
			assertTrue(Files.readString(fileConf.toPath()).contains("jetl.servername=JETL_SCHED"));
		} finally {
			// Both the database value and the conf file are restored even if the assertion fails.
			update("UPDATE JETL_U_CONFIG SET VALUE = 'JETL' WHERE SHDESC = 'JETL_SERVER_NAME'");
			Files.writeString(fileConf.toPath(), strConf);
		}
	}

	@Test
	@Order(8)
	void backupAndConnectionTestThroughTheSocket() throws Exception {
		File fileBackup = new File(HOME + "/dump/scheduler-test.sql");
		// Removes any earlier dump, so a nonzero length afterwards proves the backup wrote a new
		// file.
		fileBackup.delete();
		assertEquals("MariaDB backup started...", command("BACKUP_MARIADB", "admin||" + fileBackup.getAbsolutePath()));
		// String.valueOf turns a null status reply into "null" instead of throwing.
		waitFor("the backup", 120, () -> fileBackup.length() > 0 && !String.valueOf(command("GET_STATUS_BACKUP_MARIADB", "admin")).toLowerCase().contains("running"));

		String strUrl = conf.get("string-conexao");
		// Arguments are user||0||bdjetl||url||driver||db user||encrypted password||MARIADB
		// followed by an empty last field; a successful test replies with the string "true".
		assertEquals("true", command("CONNECTION_TEST_STRING", "admin||0||bdjetl||" + strUrl + "||" + conf.get("driver-class") + "||" + conf.get("usuario") + "||"
				+ launcherJETL.getEncryptDecrypt().encrypt(conf.get("senha")) + "||MARIADB||"));
	}

	// ---- helpers ----

	static Object command(String strCommand, String strArguments) {
		// Each call opens a new connection and repeats the whole exchange: greeting, version,
		// command, then arguments. Only the final reply object is returned. Checked exceptions are
		// wrapped in RuntimeException so command can be called inside Supplier lambdas, where
		// waitFor swallows failures.
		try (Socket socket = new Socket("localhost", Integer.parseInt(conf.get("porta")))) {
			PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
			ObjectInputStream ois = new ObjectInputStream(socket.getInputStream());
			in.readLine();
			out.println(JiangConstants.strVersion);
			assertEquals("VERSAO_OK", ois.readObject());
			out.println(strCommand);
			// The server accepts the command before it reads the arguments line.
			assertEquals("COMANDO_ACEITO", ois.readObject());
			out.println(strArguments);
			return ois.readObject();
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}

	/**
	 * Returns only the response body; the HTTP status is not checked. The shared client sends the
	 * login session cookie.
	 */
	static String post(String strPath, String strBody) throws Exception {
		HttpRequest request = HttpRequest.newBuilder(URI.create(web + strPath)).header("Content-Type", "application/json")
				.POST(HttpRequest.BodyPublishers.ofString(strBody)).build();
		return http.send(request, HttpResponse.BodyHandlers.ofString()).body();
	}

	static String action(String strBody) throws Exception {
		return post("/servlet/actionAdd", strBody);
	}

	/**
	 * GET_MENU_CHILD replies with a list of JiangNode; their names are joined, each followed by
	 * ||.
	 */
	static String menuNames(String strArguments) {
		StringBuilder sbNames = new StringBuilder();
		for (Object node : (LinkedList<?>) command("GET_MENU_CHILD", strArguments)) {
			sbNames.append(((JiangNode) node).getName()).append("||");
		}
		return sbNames.toString();
	}

	/**
	 * BUSCAR_CADEIA_JOBS replies with a LinkedHashMap keyed by the job id as a string, and each
	 * value is a per-job map holding JOB_NAME.
	 */
	static String jobNameInWorkflow(int intJobId) {
		Object objWorkflow = command("BUSCAR_CADEIA_JOBS", "admin||" + intJobId + "||N");
		HashMap<?, ?> mapJob = (HashMap<?, ?>) ((LinkedHashMap<?, ?>) objWorkflow).get(String.valueOf(intJobId));
		return mapJob == null ? "" : String.valueOf(mapJob.get("JOB_NAME"));
	}

	/**
	 * A null command or schedule is stored as SQL NULL. Fixed defaults: no retries, no timeouts,
	 * priority 99 and no node.
	 */
	static int insertJob(String strName, int intJobTypeId, String strCommand, String strFgAtv, String strSchedule, int intConnectionId) throws Exception {
		try (PreparedStatement pstmt = db.prepareStatement("INSERT INTO JETL_T_JOB (JOB_NAME, FG_ATV, COMMAND, SCHEDULE, JOB_TYPE_ID, CONNECTION_ID, JOB_GROUP_ID, FLG_KEEP_RUNNING_REFRESH, FLG_ERROR_EXPECTED, RETRY_ATTEMPTS, RETRY_INTERVAL_MINUTES, JOB_TIMEOUT_MINUTES, JOB_TIMEOUT_IDLE_MINUTES, PRIORITY, NODE_ID, CREATED_DATE, CREATED_BY, MODIFIED_DATE, MODIFIED_BY) VALUES (?, ?, ?, ?, ?, ?, ?, 'N', 'N', 0, 0, 0, 0, 99, NULL, NOW(), 'admin', NOW(), 'admin')", Statement.RETURN_GENERATED_KEYS)) {
			pstmt.setString(1, strName);
			pstmt.setString(2, strFgAtv);
			pstmt.setString(3, strCommand);
			pstmt.setString(4, strSchedule);
			pstmt.setInt(5, intJobTypeId);
			pstmt.setInt(6, intConnectionId);
			pstmt.setInt(7, intJobGroupId);
			pstmt.executeUpdate();
			try (ResultSet rs = pstmt.getGeneratedKeys()) {
				rs.next();
				return rs.getInt(1);
			}
		}
	}

	/**
	 * The password is stored encrypted with the launcher's cipher, as the server expects for
	 * connection rows.
	 */
	static int insertConnection() throws Exception {
		try (PreparedStatement pstmt = db.prepareStatement("INSERT INTO JETL_T_CONNECTION (CONNECTION_NAME, CONNECTION_URL, CONNECTION_USER, CONNECTION_PASSWORD, FG_ATV, CONNECTION_TYPE_ID, CREATED_DATE, CREATED_BY, MODIFIED_DATE, MODIFIED_BY) VALUES ('SCHED_BDJETL', ?, ?, ?, 'S', 20, NOW(), 'admin', NOW(), 'admin')", Statement.RETURN_GENERATED_KEYS)) {
			pstmt.setString(1, conf.get("string-conexao"));
			pstmt.setString(2, conf.get("usuario"));
			pstmt.setString(3, launcherJETL.getEncryptDecrypt().encrypt(conf.get("senha")));
			pstmt.executeUpdate();
			try (ResultSet rs = pstmt.getGeneratedKeys()) {
				rs.next();
				return rs.getInt(1);
			}
		}
	}

	static void update(String strSQL) throws Exception {
		try (Statement stmt = db.createStatement()) {
			stmt.executeUpdate(strSQL);
		}
	}

	/**
	 * Returns the first column of the first row, 0 when there is no row, and -1 on any error, so
	 * polling conditions simply stay false rather than throw.
	 */
	static int count(String strSQL) {
		try (Statement stmt = db.createStatement(); ResultSet rs = stmt.executeQuery(strSQL)) {
			return rs.next() ? rs.getInt(1) : 0;
		} catch (Exception ex) {
			return -1;
		}
	}

	/**
	 * Latest log row by PSEQ; gives 0 while the job has no row yet.
	 */
	static int lastStatus(int intJobId) {
		return count("SELECT STATUS FROM JETL_E_JOB_LOG WHERE JOB_ID = " + intJobId + " ORDER BY PSEQ DESC LIMIT 1");
	}

	/**
	 * Returns an empty string when there is no row; unlike count, SQL errors propagate to the
	 * caller.
	 */
	static String lastMessage(int intJobId) throws Exception {
		try (Statement stmt = db.createStatement(); ResultSet rs = stmt.executeQuery("SELECT MESSAGE FROM JETL_E_JOB_LOG WHERE JOB_ID = " + intJobId + " ORDER BY PSEQ DESC LIMIT 1")) {
			return rs.next() ? rs.getString(1) : "";
		}
	}

	/**
	 * The dd/MM/yyyy form the referenceDate field of actionAdd is sent in.
	 */
	static String today() {
		return new java.text.SimpleDateFormat("dd/MM/yyyy").format(new java.util.Date());
	}

	/**
	 * Checks the condition about once a second until it returns TRUE. Exceptions and null count as
	 * not yet. Example: intSeconds 120 gives a deadline 120000 ms ahead, after which an
	 * AssertionError naming strWhat is thrown.
	 */
	static void waitFor(String strWhat, int intSeconds, Supplier<Boolean> condition) throws Exception {
		long lngEnd = System.currentTimeMillis() + intSeconds * 1000L;
		while (System.currentTimeMillis() < lngEnd) {
			try {
				if (Boolean.TRUE.equals(condition.get())) {
					return;
				}
			} catch (Exception ex) {
			}
			Thread.sleep(1000);
		}
		throw new AssertionError("Timed out waiting for " + strWhat);
	}
}
