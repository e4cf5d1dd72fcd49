/*
 * Runs the file, command and deployment job classes against real services on this machine and
 * checks files, log text and metadata rows. start brings up vsftpd and sshd on loopback, reads the
 * server conf, starts the web server through JetlWeb, opens a JDBC connection to the metadata
 * database and sets JiangETLMultiServer's static connection map, home, tmp folder and user name.
 * Tests write definition rows with insert, resolve reference ids with typeId, build the job object
 * and call execute. Each run takes ++pSeq as its run id, so detail rows can be selected by pSeq
 * afterwards. The deployment tests start a second server once per JVM from a copy of this home.
 * The shell steps use bash, useradd and chown.
 */
package com.alnora.etl.server.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import com.alnora.etl.common.JiangConstants;
import com.alnora.etl.common.JiangUtilsV2;
import com.alnora.etl.common.Logger;
import com.alnora.etl.common.launcherJETL;
import com.alnora.etl.servlet.JetlWeb;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.time.Duration;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.Level;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The file, command and deployment job types as JiangETLJobRunner runs them: the definition rows
 * are written to the metadata database of a server started from the assembled home, and the
 * runner is built and executed as the job child does. The remote ends are real servers on
 * loopback: vsftpd (127.0.0.1:2121) and OpenSSH (127.0.0.1:2222), started here with their own
 * configuration, for the local user jetltest (password jetl-Test1), created here when missing.
 */
class FileCommandJobsTest {

	/**
	 * The home of the assembled build; its conf, lib and jre are used here and copied for the
	 * second server.
	 */
	static final String HOME = launcherJETL.getHomeDir();
	static final String USER = "jetltest";
	static final String PASSWORD = "jetl-Test1";
	/**
	 * Local working folder, removed and recreated by start.
	 */
	static final Path WORK = Path.of(HOME, "tmp", "filejobs");
	/**
	 * Folder in the test user's home that the FTP and SFTP jobs write to and read from. Both
	 * servers run on this machine, so tests check this path directly on disk.
	 */
	static final Path REMOTE = Path.of("/home", USER, "filejobs");
	/**
	 * Processes started here, kept so stop can end them; secondServer stays null until a
	 * deployment test first needs it.
	 */
	static Process secondServer, ftpServer;
	/**
	 * Metadata database connection used by insert, typeId and count.
	 */
	static Connection db;
	/**
	 * Server settings read from the conf file; keys such as string-conexao, usuario, senha and
	 * porta are read from it.
	 */
	static HashMap<String, String> conf;
	// run ids of this run, apart from those of earlier runs on the same database
	static int pSeq = (int) (System.currentTimeMillis() / 1000);

	@BeforeAll
	static void start() throws Exception {
		// The servers come first so connection rows created by tests find them listening.
		startLoopbackServers();
		conf = JiangUtilsV2.readConfProperties(HOME + JiangConstants.strServerConfFile);
		// the server of the web tests: up once its web server answers, its database seeded before
		JetlWeb.start();
		// Opened with the same URL and credentials as the server, so rows written here are the
		// ones the job classes read.
		db = DriverManager.getConnection(conf.get("string-conexao"), conf.get("usuario"), conf.get("senha"));
		JiangETLMultiServer.mapConnection = conf;
		JiangETLMultiServer.strHomeDir = HOME;
		JiangETLMultiServer.strTmpDir = HOME + "/tmp";
		JiangETLMultiServer.strUserName = "admin";
		// Fresh local and remote folders; REMOTE is chowned to the test user so uploads made as
		// that user can write there.
		sh("rm -rf " + WORK + " " + REMOTE + " && mkdir -p " + WORK + " " + REMOTE + " && chown " + USER + " " + REMOTE);
	}

	@AfterAll
	static void stop() throws Exception {
		// The web server stops first, then the processes this class started.
		JetlWeb.stop();
		if (secondServer != null) {
			// The second server is a java process that may have its own children; destroying the
			// descendants first stops them too.
			secondServer.descendants().forEach(ProcessHandle::destroy);
			secondServer.destroy();
			// Waits up to 60 s for it to exit.
			secondServer.waitFor(60, TimeUnit.SECONDS);
		}
		if (ftpServer != null) {
			// Set only when start launched vsftpd itself, so a server found already listening is
			// left alone.
			ftpServer.destroy();
		}
		// sshd detaches from the shell that started it, so it is no Process here and is stopped by
		// the pid in its PidFile; "; true" makes the command succeed when there is nothing to
		// kill.
		sh("kill $(cat " + WORK.getParent() + "/filejobs-sshd.pid) 2>/dev/null; true");
	}

	/** vsftpd and sshd on loopback ports, with configurations of their own. */
	static void startLoopbackServers() throws Exception {
		// The configs, pid file and server logs all go under the home's tmp folder.
		Path dir = Path.of(HOME, "tmp");
		Files.createDirectories(dir);
		// Creates the user and sets its password only when id reports it missing.
		sh("id " + USER + " >/dev/null 2>&1 || (useradd -m -s /bin/bash " + USER + " && echo '" + USER + ":" + PASSWORD + "' | chpasswd)");
		// vsftpd for local users with writes allowed, passive ports 30000 to 30100 on loopback and
		// background=NO, so the started Process is the server itself and stop can destroy it.
		Files.writeString(dir.resolve("filejobs-vsftpd.conf"), String.join("\n", "listen=YES", "listen_address=127.0.0.1", "listen_port=2121",
				"anonymous_enable=NO", "local_enable=YES", "write_enable=YES", "local_umask=022", "pasv_enable=YES", "pasv_address=127.0.0.1",
				"pasv_min_port=30000", "pasv_max_port=30100", "secure_chroot_dir=/var/run/vsftpd/empty", "pam_service_name=vsftpd",
				"seccomp_sandbox=NO", "background=NO", ""));
		// sshd on port 2222 with password login and an internal SFTP subsystem; the PidFile is
		// where stop finds the process.
		Files.writeString(dir.resolve("filejobs-sshd.conf"), String.join("\n", "Port 2222", "ListenAddress 127.0.0.1", "PasswordAuthentication yes",
				"KbdInteractiveAuthentication no", "UsePAM yes", "PidFile " + dir.resolve("filejobs-sshd.pid"), "Subsystem sftp internal-sftp", ""));
		// Folders both daemons need at start, and host keys generated only when none exist yet.
		sh("mkdir -p /var/run/vsftpd/empty /run/sshd && (ls /etc/ssh/ssh_host_*_key >/dev/null 2>&1 || ssh-keygen -A)");
		// A server already answering on the port is reused rather than started a second time.
		if (!open(2121)) {
			ftpServer = new ProcessBuilder("/usr/sbin/vsftpd", dir.resolve("filejobs-vsftpd.conf").toString()).redirectErrorStream(true)
					.redirectOutput(dir.resolve("filejobs-vsftpd.out").toFile()).start();
		}
		if (!open(2222)) {
			// sshd detaches, so sh returns at once; -E sends its log to a file.
			sh("/usr/sbin/sshd -f " + dir.resolve("filejobs-sshd.conf") + " -E " + dir.resolve("filejobs-sshd.log"));
		}
		// Waits at most 40 × 250 ms = 10 s for both ports to accept connections.
		for (int i = 0; i < 40 && !(open(2121) && open(2222)); i++) {
			Thread.sleep(250);
		}
	}

	/**
	 * True when a TCP connection to the loopback port succeeds; the socket is closed at once.
	 */
	static boolean open(int port) {
		try (java.net.Socket socket = new java.net.Socket("127.0.0.1", port)) {
			return true;
		} catch (Exception ex) {
			return false;
		}
	}

	/**
	 * Runs the command in bash with stderr merged into stdout and returns the output, which tests
	 * attach to assertion messages.
	 */
	static String sh(String command) throws Exception {
		Process proc = new ProcessBuilder("bash", "-c", command).redirectErrorStream(true).start();
		// Reads all output before waitFor, so a child that fills the pipe is drained rather than
		// left blocked.
		String out = new String(proc.getInputStream().readAllBytes());
		proc.waitFor();
		return out;
	}

	/** Inserts a row (column, value, column, value ...) and returns its generated id. */
	static int insert(String table, String idColumn, Object... columnsAndValues) throws Exception {
		// columnsAndValues alternates names and values: ("A", 1, "B", "x") builds "INSERT INTO t
		// (A, B) VALUES (?, ?)" and binds index 1 to parameter 1 and index 3 to parameter 2
		// through i / 2 + 1.
		StringBuilder columns = new StringBuilder(), marks = new StringBuilder();
		for (int i = 0; i < columnsAndValues.length; i += 2) {
			columns.append(i == 0 ? "" : ", ").append(columnsAndValues[i]);
			marks.append(i == 0 ? "?" : ", ?");
		}
		// The generated key is requested by the name of the id column.
		try (PreparedStatement pstmt = db.prepareStatement("INSERT INTO " + table + " (" + columns + ") VALUES (" + marks + ")", new String[] { idColumn })) {
			for (int i = 1; i < columnsAndValues.length; i += 2) {
				pstmt.setObject(i / 2 + 1, columnsAndValues[i]);
			}
			pstmt.execute();
			try (ResultSet rs = pstmt.getGeneratedKeys()) {
				// 0 when the driver returns no generated key.
				return rs.next() ? rs.getInt(1) : 0;
			}
		}
	}

	/**
	 * Returns the first column, the id, of the reference row whose SHDESC matches; the assertion
	 * fails the test with a clear message when there is none.
	 */
	static int typeId(String table, String shdesc) throws Exception {
		try (PreparedStatement pstmt = db.prepareStatement("SELECT * FROM " + table + " WHERE SHDESC = ?")) {
			pstmt.setString(1, shdesc);
			try (ResultSet rs = pstmt.executeQuery()) {
				assertTrue(rs.next(), shdesc + " not in " + table);
				return rs.getInt(1);
			}
		}
	}

	/**
	 * Stores a connection with its password encrypted through launcherJETL.getEncryptDecrypt(),
	 * typed by the name of a connection type.
	 */
	static int connection(String name, String type, String url, String user, String password) throws Exception {
		return insert("JETL_T_CONNECTION", "CONNECTION_ID", "CONNECTION_NAME", name, "CONNECTION_URL", url, "CONNECTION_USER", user,
				"CONNECTION_PASSWORD", launcherJETL.getEncryptDecrypt().encrypt(password), "FG_ATV", "S",
				"CONNECTION_TYPE_ID", typeId("JETL_R_CONNECTION_TYPE", type));
	}

	static long count(String sql, Object... parameters) throws Exception {
		return count(db, sql, parameters);
	}

	/**
	 * Returns the first column of the first row as a long, so it serves COUNT and SUM queries
	 * alike.
	 */
	static long count(Connection connection, String sql, Object... parameters) throws Exception {
		try (PreparedStatement pstmt = connection.prepareStatement(sql)) {
			for (int i = 0; i < parameters.length; i++) {
				pstmt.setObject(i + 1, parameters[i]);
			}
			try (ResultSet rs = pstmt.executeQuery()) {
				rs.next();
				return rs.getLong(1);
			}
		}
	}

	/**
	 * Creates missing parent folders and returns the path, so a caller can chain a call such as
	 * setLastModifiedTime.
	 */
	static Path write(Path file, String content) throws Exception {
		Files.createDirectories(file.getParent());
		return Files.writeString(file, content);
	}

	// ---- Transmission ----

	int transmission(String name, String inputOutput, String filename, String source, String destiny, int minFiles, String backup, String purge,
			String compress, String uncompress, int connectionId) throws Exception {
		// A binary FTP transfer through a temporary file; export type 0 and the other columns come
		// from the arguments. Returns the generated id.
		return insert("JETL_T_TRANSMISSION", "TRANSMISSION_ID", "TRANSMISSION_NAME", name, "FILENAME", filename, "INPUT_OUTPUT", inputOutput,
				"SOURCE_DIRECTORY", source, "DESTINY_DIRECTORY", destiny, "MIN_AMOUNT_FILE", minFiles, "BACKUP_DIRECTORY", backup,
				"TRANSMISSION_METHOD", "BINARY", "EXPORT_TYPE_ID", 0, "FG_PURGE", purge, "COMPRESS_BEFORE_TRANSMISSION", compress,
				"UNCOMPRESS_AFTER_TRANSMISSION", uncompress, "FG_USE_TEMP_FILE", "S", "SOURCE_CONNECTION_ID", connectionId,
				"CONNECTION_TYPE_ID", typeId("JETL_R_CONNECTION_TYPE", "FTP"), "FG_ATV", "S");
	}

	void runTransmission(int id) throws Exception {
		// pSeq is incremented before the run, so afterwards it holds that run's id for detail-row
		// queries.
		new JiangETLTransmission(String.valueOf(id), "filejobs-transmission", conf, "", "", "", "", "", "", "", "", ++pSeq, "admin", new Logger()).execute();
	}

	@Test
	void transmissionSendsZippedFilesToFtpAndFetchesThemBack() throws Exception {
		int ftp = connection("filejobs-ftp", "FTP", "127.0.0.1:2121", USER, PASSWORD);
		Path out = WORK.resolve("ftp-out"), backup = WORK.resolve("ftp-backup"), in = WORK.resolve("ftp-in");
		write(out.resolve("a.csv"), "id;name\n1;a\n");
		write(out.resolve("b.csv"), "id;name\n2;b\n");
		// Does not fit the *.csv mask, so it must be left where it is.
		write(out.resolve("c.txt"), "not sent");
		Files.createDirectories(backup);
		Files.createDirectories(in);

		// OUTPUT with a minimum of 2 files: each CSV is zipped, sent to REMOTE, kept zipped in the
		// backup folder and purged locally.
		runTransmission(transmission("filejobs-send", "OUTPUT", "*.csv", out.toString(), REMOTE.toString(), 2, backup.toString(), "S", "ZIP", "", ftp));
		assertTrue(Files.exists(REMOTE.resolve("a.csv.zip")) && Files.exists(REMOTE.resolve("b.csv.zip")), sh("ls -la " + REMOTE));
		assertTrue(Files.exists(backup.resolve("a.csv.zip")), "the archive is kept in the backup folder");
		assertFalse(Files.exists(out.resolve("a.csv")), "the sent file is purged");
		assertTrue(Files.exists(out.resolve("c.txt")), "a file that does not fit the mask stays");
		// One detail row per file sent: a.csv and b.csv.
		assertEquals(2, count("SELECT COUNT(0) FROM JETL_E_JOB_LOG_DETAIL WHERE PSEQ = ?", pSeq));

		// INPUT brings the zips back from REMOTE, unzips them into the input folder and, with
		// purge 'S', deletes them on the server.
		runTransmission(transmission("filejobs-fetch", "INPUT", "*.csv.zip", REMOTE.toString(), in.toString(), 1, "", "S", "", "ZIP", ftp));
		assertEquals("id;name\n1;a\n", Files.readString(in.resolve("a.csv")));
		assertFalse(Files.exists(REMOTE.resolve("a.csv.zip")), "the fetched file is purged on the server");

		// Nothing matches none_*.csv while at least 1 file is required, so the run throws.
		Exception missing = assertThrows(Exception.class,
				() -> runTransmission(transmission("filejobs-missing", "INPUT", "none_*.csv", REMOTE.toString(), in.toString(), 1, "", "N", "", "", ftp)));
		assertTrue(missing.getMessage().contains("Invalid min amount [0]"), missing.toString());
	}

	@Test
	void transmissionSendsOnlyTheFilesModifiedOnTheDateOfItsParameter() throws Exception {
		int ftp = connection("filejobs-ftp-date", "FTP", "127.0.0.1:2121", USER, PASSWORD);
		Path out = WORK.resolve("ftp-date");
		write(out.resolve("dated_today.csv"), "today");
		// Backdated by 3 × 86,400,000 ms, three days.
		Files.setLastModifiedTime(write(out.resolve("dated_old.csv"), "old"), java.nio.file.attribute.FileTime.fromMillis(System.currentTimeMillis() - 3 * 86400000L));
		int id = transmission("filejobs-send-date", "OUTPUT", "dated_*.csv", out.toString(), REMOTE.toString(), 1, "", "N", "", "", ftp);
		try (PreparedStatement pstmt = db.prepareStatement("UPDATE JETL_T_TRANSMISSION SET PARAMETER = ? WHERE TRANSMISSION_ID = ?")) {
			// PARAMETER carries two settings joined by <<JETL:SEP>>: the date to match, today as
			// dd/MM/yyyy, and the mask to read it with.
			pstmt.setString(1, "MODIFIED_DATE=" + new java.text.SimpleDateFormat("dd/MM/yyyy").format(new java.util.Date()) + "<<JETL:SEP>>MODIFIED_DATE_MASK=dd/MM/yyyy");
			pstmt.setInt(2, id);
			pstmt.execute();
		}
		runTransmission(id);
		assertEquals("today", Files.readString(REMOTE.resolve("dated_today.csv")));
		// The backdated file matches the name mask but not the date.
		assertFalse(Files.exists(REMOTE.resolve("dated_old.csv")), "a file of another day is not sent");
	}

	@Test
	void transmissionFillsItsFilenameFromTheParameterQuery() throws Exception {
		int ftp = connection("filejobs-ftp-parm", "FTP", "127.0.0.1:2121", USER, PASSWORD);
		Path out = WORK.resolve("ftp-parm");
		write(out.resolve("parm_20240131.csv"), "jan");
		// <<PARAMETRO>> in the file name is filled from the PARAMETER query set below.
		int id = transmission("filejobs-send-parm", "OUTPUT", "parm_<<PARAMETRO>>.csv", out.toString(), REMOTE.toString(), 1, "", "N", "", "", ftp);
		try (PreparedStatement pstmt = db.prepareStatement("UPDATE JETL_T_TRANSMISSION SET PARAMETER = ? WHERE TRANSMISSION_ID = ?")) {
			// The query returns 20240131, so the mask becomes parm_20240131.csv.
			pstmt.setString(1, "SELECT '20240131'");
			pstmt.setInt(2, id);
			pstmt.execute();
		}
		runTransmission(id);
		assertEquals("jan", Files.readString(REMOTE.resolve("parm_20240131.csv")));
	}

	// ---- Shell, Spark, Sqoop: commands run here and in an SSH shell ----

	/** The stand-ins of stubs/bin (spark-submit, sqoop, hive, impala-shell), beside the home of the build. */
	static Path stubs() {
		// Path of stubs/bin two levels above the home, whose programs the Spark and Sqoop tests
		// run.
		return Path.of(HOME).getParent().getParent().resolve("stubs/bin").toAbsolutePath();
	}

	/** A job logger writing to its own file, as the job child's; the file is read back by the test. */
	static Path logFile(String name) throws Exception {
		// An earlier run's log is removed so the test reads only this run's lines.
		Path file = WORK.resolve(name + ".log");
		Files.deleteIfExists(file);
		return file;
	}

	static int sshConnection(String name, String password) throws Exception {
		// SFTP/SSH connection to the loopback sshd as the test user, with the given password.
		return connection(name, "SFTP/SSH", "127.0.0.1:2222", USER, password);
	}

	@Test
	void shellRunsHereAndOverSshAndRefusedLoginFails() throws Exception {
		Path log = logFile("shell");
		Logger logger = new Logger(log.toString(), Level.INFO);
		// Connection 0 runs the command locally, with <<PARM1>> replaced by the first parameter,
		// p1.
		new JiangETLShell("echo local-<<PARM1>>", conf, 0, "filejobs-shell", "p1", "", "", "", "", "", "", "", logger).execute();
		// Runs over SSH; the shell computes 40+2 and 2+3, and the JETL_INSERT: line carries the
		// row count.
		JiangETLShell ssh = new JiangETLShell("echo remote-$((40+2)); echo JETL_INSERT: $((2+3))", conf, sshConnection("filejobs-ssh", PASSWORD), "filejobs-shell",
				"", "", "", "", "", "", "", "", logger);
		ssh.execute();
		String text = Files.readString(log);
		assertTrue(text.contains("local-p1"), text);
		assertTrue(text.contains("SSH Output: remote-42"), text);
		// 5 is the number printed after JETL_INSERT:.
		assertEquals(5, ssh.getTotalRegistrosProcessados());
		// false exits with status 1, which makes execute throw.
		assertThrows(Exception.class, () -> new JiangETLShell("false", conf, 0, "filejobs-shell", "", "", "", "", "", "", "", "", logger).execute());
		// A wrong password gets the SSH library's "Auth fail" error.
		Exception refused = assertThrows(Exception.class, () -> new JiangETLShell("echo x", conf, sshConnection("filejobs-ssh-bad", "wrong"), "filejobs-shell",
				"", "", "", "", "", "", "", "", logger).execute());
		assertTrue(refused.getMessage().contains("Auth fail"), refused.toString());
	}

	@Test
	void shellWithMuchOutputOnStandardErrorFinishes() throws Exception {
		Path log = logFile("shell-stderr");
		Logger logger = new Logger(log.toString(), Level.INFO);
		// 30,000 lines go to stderr; the run must finish within 60 s, so a command left blocked on
		// a full stderr pipe fails the test instead of hanging.
		assertTimeoutPreemptively(Duration.ofSeconds(60), () -> new JiangETLShell("yes err | head -n 30000 >&2; echo out-done", conf, 0, "filejobs-shell",
				"", "", "", "", "", "", "", "", logger).execute());
		assertTrue(Files.readString(log).contains("out-done"));
	}

	@Test
	void sparkSubmitsThroughSshAndLogsTheApplication() throws Exception {
		// A config row named SPARK-SUBMIT gives the path of the spark-submit program; the Spark
		// row names it in SPARK_VERSION.
		insert("JETL_U_CONFIG", "CONFIG_ID", "SHDESC", "SPARK-SUBMIT", "DESCRIPTION", "filejobs", "VALUE", stubs().resolve("spark-submit").toString());
		// the script is uploaded to the path of the application; its count is followed by an empty line
		int id = insert("JETL_T_SPARK", "SPARK_ID", "SPARK_NAME", "filejobs-spark", "CONNECTION_ID", sshConnection("filejobs-spark-ssh", PASSWORD),
				"SPARK_MASTER", "yarn", "SPARK_DEPLOY_MODE", "cluster", "SPARK_APPLICATION_JAR_PYTHON", REMOTE.resolve("app.py").toString(),
				"SPARK_APPLICATION_ARGUMENTS", "a b", "SPARK_VERSION", "SPARK-SUBMIT", "DS_SCRIPT", "import sys\nprint('JETL_INSERT:', len(sys.argv) + 5)\nprint()\n");
		// The log is written to its own file so the SSH output can be matched.
		Path log = logFile("spark");
		JiangETLSpark spark = new JiangETLSpark(String.valueOf(id), conf, "filejobs spark", "", "", "", "", "", "", "", "", new Logger(log.toString(), Level.INFO));
		// SSH session threads open before the run, the baseline for the check after it.
		long sessions = sshSessions();
		spark.execute();
		String text = Files.readString(log);
		assertTrue(text.matches("(?s).*SSH Output: .*Submitted application application_\\d+_\\d+.*"), text);
		assertTrue(text.contains("final status: SUCCEEDED"), text);
		// sys.argv holds the script path plus the arguments "a" and "b", so the script prints 3 +
		// 5 = 8.
		assertEquals(8, spark.getTotalRegistrosProcessados());
		// the upload's session is closed as well as the shell's
		for (int i = 0; i < 50 && sshSessions() > sessions; i++) {
			// Waits up to 50 × 100 ms = 5 s for the session threads to end.
			Thread.sleep(100);
		}
		// Back to the baseline: both the upload's session and the shell's are closed.
		assertEquals(sessions, sshSessions());
	}

	/** The SSH sessions open in this JVM: each has a thread of JSch's named after its host. */
	static long sshSessions() {
		// Counts live threads whose name starts with "Connect thread".
		return Thread.getAllStackTraces().keySet().stream().filter(thread -> thread.getName().startsWith("Connect thread")).count();
	}

	@Test
	void sqoopImportsIntoHiveThroughTheStandIns() throws Exception {
		// A login shell reads .bash_profile, so commands run over SSH find the programs of
		// stubs/bin first on the PATH and get JETL_WAREHOUSE.
		Files.writeString(Path.of("/home", USER, ".bash_profile"), "export PATH=" + stubs() + ":$PATH\nexport JETL_WAREHOUSE=" + REMOTE.resolve("warehouse") + "\n");
		// The source is the metadata database itself, through a connection row of its own.
		int source = connection("filejobs-sqoop-source", "MARIADB", conf.get("string-conexao"), conf.get("usuario"), conf.get("senha"));
		int id = insert("JETL_T_SQOOP", "SQOOP_ID", "SQOOP_NAME", "filejobs-sqoop", "SOURCE_CONNECTION_ID", source,
				"DESTINY_CONNECTION_ID", sshConnection("filejobs-sqoop-ssh", PASSWORD), "DS_QUERY", "SELECT SHDESC FROM JETL_R_JOB_TYPE",
				"DESTINY_DATABASE", "lake", "DESTINY_TABLE", "job_type", "THREAD_AMOUNT", 1, "FLG_INVALIDATE_METADATA", "S");
		Path log = logFile("sqoop");
		new JiangETLSqoop(String.valueOf(id), conf, "filejobs sqoop", "", "", "", "", "", "", "", "", new Logger(log.toString(), Level.INFO)).execute();
		String text = Files.readString(log);
		assertTrue(text.contains("Yarn - Submitted application -> application_"), text);
		// The reported record count must equal the number of rows in the queried table.
		assertTrue(text.contains("Retrieved " + count("SELECT COUNT(0) FROM JETL_R_JOB_TYPE") + " records."), text);
		// The imported file holds the query's SHDESC values, one of which is TRANSMISSAO.
		assertTrue(Files.readString(REMOTE.resolve("warehouse/lake/job_type/part-m-00000")).contains("TRANSMISSAO"));
		assertFalse(Files.exists(REMOTE.resolve("warehouse/lake/job_type_stage")), "the stage table is dropped");
	}

	// ---- OS command, Cleanup, Git ----

	void osCommand(String type, int sourceConnection, String source, String destiny) throws Exception {
		// The name includes pSeq, so every call writes a distinct row; the destination connection
		// is 0.
		int id = insert("JETL_T_OS_COMMAND", "OS_COMMAND_ID", "OS_COMMAND_NAME", "filejobs-" + type + "-" + pSeq, "SOURCE_CONNECTION_ID", sourceConnection,
				"SOURCE_OBJECT", source, "DESTINY_CONNECTION_ID", 0, "DESTINY_OBJECT", destiny, "OS_COMMAND_TYPE_ID", typeId("JETL_R_OS_COMMAND_TYPE", type));
		// ++pSeq gives each command run its own id.
		new JiangETLOSCommand(String.valueOf(id), conf, 0, "filejobs-oscommand", "", "", "", "", "", "", "", "", ++pSeq, "admin", new Logger(), 10).execute();
	}

	@Test
	void osCommandHandlesFilesHereAndOverSftp() throws Exception {
		Path dir = WORK.resolve("os"), copy = dir.resolve("copy");
		write(dir.resolve("r1.csv"), "1");
		write(dir.resolve("r2.csv"), "2");
		// Each call runs one command, so the steps below build on one another in order.
		osCommand("CREATE_FOLDER", 0, copy.toString(), "");
		// The mask copies both r1.csv and r2.csv into the new folder.
		osCommand("COPY_FILE", 0, dir.resolve("r*.csv").toString(), copy.toString());
		assertTrue(Files.exists(copy.resolve("r1.csv")) && Files.exists(copy.resolve("r2.csv")));
		osCommand("RENAME_FILE", 0, copy.resolve("r1.csv").toString(), copy.resolve("renamed.csv").toString());
		osCommand("COMPRESS_ZIP", 0, copy.resolve("renamed.csv").toString(), "");
		// COMPRESS_ZIP replaces the file with renamed.csv.zip.
		assertFalse(Files.exists(copy.resolve("renamed.csv")));
		osCommand("UNCOMPRESS_ZIP", 0, copy.resolve("renamed.csv.zip").toString(), "");
		// Unzipping gives back the original content.
		assertEquals("1", Files.readString(copy.resolve("renamed.csv")));
		// The mask r2.* removes r2.csv.
		osCommand("REMOVE_FILE", 0, copy.resolve("r2.*").toString(), "");
		assertFalse(Files.exists(copy.resolve("r2.csv")));

		write(REMOTE.resolve("sftp").resolve("s1.txt"), "over sftp");
		Path fetched = WORK.resolve("os-sftp");
		Files.createDirectories(fetched);
		// With an SFTP source connection, COPY_FILE fetches the files matching the remote mask
		// into a local folder.
		osCommand("COPY_FILE", sshConnection("filejobs-os-sftp", PASSWORD), REMOTE.resolve("sftp/s*.txt").toString(), fetched.toString());
		assertEquals("over sftp", Files.readString(fetched.resolve("s1.txt")));
	}

	@Test
	void osCommandCopiesEveryMatchingFileOverFtp() throws Exception {
		int ftp = connection("filejobs-os-ftp", "FTP", "127.0.0.1:2121", USER, PASSWORD);
		write(REMOTE.resolve("ftp-os/f1.csv"), "one");
		write(REMOTE.resolve("ftp-os/f2.csv"), "two");
		Files.createDirectories(REMOTE.resolve("ftp-os-copy"));
		// Files written here are not owned by the test user, so ownership is handed over for the
		// FTP login to read and write them.
		sh("chown -R " + USER + " " + REMOTE);
		// The destination ends in "/x", yet each file keeps its own name inside ftp-os-copy, as
		// the two reads below check.
		osCommand("COPY_FILE", ftp, REMOTE.resolve("ftp-os/f*.csv").toString(), REMOTE.resolve("ftp-os-copy/x").toString());
		assertEquals("one", Files.readString(REMOTE.resolve("ftp-os-copy/f1.csv")));
		assertEquals("two", Files.readString(REMOTE.resolve("ftp-os-copy/f2.csv")));
	}

	/**
	 * A file rule (ARQUIVO) with 7 backup days and 60 purge days; the date comes from the file
	 * name, not the modification date, and no monthly folder is used.
	 */
	int cleanupRule(int cleanup, String filename, String source, int destinyConnection, String destiny, String compression) throws Exception {
		return insert("JETL_L_CLEANUP_RULES", "CLEANUP_RULE_ID", "CLEANUP_ID", cleanup, "CLEANUP_TYPE", "ARQUIVO", "FILENAME", filename, "SOURCE_CONNECTION_ID", 0,
				"SOURCE_DIRECTORY", source, "DESTINY_CONNECTION_ID", destinyConnection, "DESTINY_DIRECTORY", destiny, "COMPRESSION", compression,
				"BACKUP_DAYS", 7, "PURGE_DAYS", 60, "FG_MODIFIED_DATE", "N", "MONTHLY_FOLDER", "N");
	}

	@Test
	void cleanupBacksUpAndPurgesByTheDateInTheName() throws Exception {
		// the reference date is today, as the destination's purge counts from today
		java.time.format.DateTimeFormatter name = java.time.format.DateTimeFormatter.ofPattern("'ARQ_'yyyyMMdd'.txt'");
		// The reference date, passed to the cleanup below as dd/MM/yyyy.
		java.time.LocalDate today = java.time.LocalDate.now();
		// Against 7 backup and 60 purge days: 100 days old is purged, 30 days old is backed up, 1
		// day old is kept.
		String old = today.minusDays(100).format(name), backedUp = today.minusDays(30).format(name), recent = today.minusDays(1).format(name);
		Path local = WORK.resolve("cleanup-local"), toSftp = WORK.resolve("cleanup-sftp"), backup = WORK.resolve("cleanup-backup");
		for (Path dir : new Path[] { local, toSftp }) {
			write(dir.resolve(old), "old");
			write(dir.resolve(backedUp), "to back up");
			write(dir.resolve(recent), "recent");
		}
		Files.createDirectories(backup);
		Files.createDirectories(REMOTE.resolve("cleanup"));
		sh("chown -R " + USER + " " + REMOTE);
		int cleanup = insert("JETL_T_CLEANUP", "CLEANUP_ID", "CLEANUP_NAME", "filejobs-cleanup");
		// {yyyyMMdd} marks where the date sits in the file name; the local rule zips backups into
		// the backup folder.
		cleanupRule(cleanup, "ARQ_{yyyyMMdd}.txt", local.toString(), 0, backup.toString(), "ZIP");
		// The second rule moves backups to REMOTE over SFTP without compression.
		cleanupRule(cleanup, "ARQ_{yyyyMMdd}.txt", toSftp.toString(), sshConnection("filejobs-cleanup-sftp", PASSWORD), REMOTE.resolve("cleanup").toString(), "");
		new JiangETLCleanup(String.valueOf(cleanup), conf, 0, "filejobs-cleanup", "", "", "", "", "", "", "", "", ++pSeq, "admin",
				today.format(java.time.format.DateTimeFormatter.ofPattern("dd/MM/yyyy")), new Logger()).execute();
		assertFalse(Files.exists(local.resolve(old)), "older than the purge days: deleted");
		assertFalse(Files.exists(local.resolve(backedUp)), "older than the backup days: moved");
		assertTrue(Files.exists(local.resolve(recent)), "recent: kept");
		// The backup keeps the file name and adds ".zip".
		assertTrue(Files.exists(backup.resolve(backedUp + ".zip")), sh("ls -la " + backup));
		// The SFTP rule moved the file as it was.
		assertEquals("to back up", Files.readString(REMOTE.resolve("cleanup").resolve(backedUp)));
		assertFalse(Files.exists(toSftp.resolve(backedUp)));
		assertTrue(Files.exists(toSftp.resolve(recent)));
	}

	@Test
	void cleanupExportsTheRowsOfATableRuleThenDeletesThem() throws Exception {
		try (Statement stmt = db.createStatement()) {
			// The table lives in the metadata database, reached through the connection created
			// below.
			stmt.execute("CREATE TABLE IF NOT EXISTS FILEJOBS_CLEANUP_ROWS (ID INT, D DATE)");
			stmt.execute("DELETE FROM FILEJOBS_CLEANUP_ROWS");
			// Rows 40 and 20 days old.
			stmt.execute("INSERT INTO FILEJOBS_CLEANUP_ROWS VALUES (1, CURDATE() - INTERVAL 40 DAY), (2, CURDATE() - INTERVAL 20 DAY)");
		}
		Path backup = Files.createDirectories(WORK.resolve("cleanup-table"));
		int source = connection("filejobs-cleanup-table", "MARIADB", conf.get("string-conexao"), conf.get("usuario"), conf.get("senha"));
		int cleanup = insert("JETL_T_CLEANUP", "CLEANUP_ID", "CLEANUP_NAME", "filejobs-cleanup-table");
		// A table rule (TABELA): SOURCE_DIRECTORY holds the DELETE. The token becomes the cut-off
		// date, today minus the 30 backup days, as yyyy-MM-dd, so only row 1 (40 days) falls
		// before it.
		insert("JETL_L_CLEANUP_RULES", "CLEANUP_RULE_ID", "CLEANUP_ID", cleanup, "CLEANUP_TYPE", "TABELA", "FILENAME", "ROWS_{yyyyMMdd}.csv", "SOURCE_CONNECTION_ID", source,
				"SOURCE_DIRECTORY", "DELETE FROM FILEJOBS_CLEANUP_ROWS WHERE D < '<<JETL:CLEANUP:yyyy-MM-dd>>'", "DESTINY_CONNECTION_ID", 0, "DESTINY_DIRECTORY", backup.toString(),
				"COMPRESSION", "", "BACKUP_DAYS", 30, "PURGE_DAYS", 60, "FG_MODIFIED_DATE", "N", "MONTHLY_FOLDER", "N");
		java.time.LocalDate today = java.time.LocalDate.now();
		new JiangETLCleanup(String.valueOf(cleanup), conf, 0, "filejobs-cleanup-table", "", "", "", "", "", "", "", "", ++pSeq, "admin",
				today.format(java.time.format.DateTimeFormatter.ofPattern("dd/MM/yyyy")), new Logger()).execute();
		// the rows older than the backup days, exported to a file named by the cut-off date, then deleted
		String file = "ROWS_" + today.minusDays(30).format(java.time.format.DateTimeFormatter.BASIC_ISO_DATE) + ".csv";
		// The export has a header, quotes every value and separates columns with "||"; LocalDate
		// prints as yyyy-MM-dd.
		assertEquals("\"ID\"||\"D\"\n\"1\"||\"" + today.minusDays(40) + "\"\n", Files.readString(backup.resolve(file)));
		// Row 1 is gone, so only ID 2 remains in the sum.
		assertEquals(2, count("SELECT SUM(ID) FROM FILEJOBS_CLEANUP_ROWS"));

		// a '#' in the token shifts the cut-off: 15 days later, so the row of 20 days ago goes too
		int shifted = insert("JETL_T_CLEANUP", "CLEANUP_ID", "CLEANUP_NAME", "filejobs-cleanup-table-shift");
		// #DD#15 moves the cut-off to today minus 15 days, before which the 20-day-old row falls.
		insert("JETL_L_CLEANUP_RULES", "CLEANUP_RULE_ID", "CLEANUP_ID", shifted, "CLEANUP_TYPE", "TABELA", "FILENAME", "ROWS_{yyyyMMdd}.csv", "SOURCE_CONNECTION_ID", source,
				"SOURCE_DIRECTORY", "DELETE FROM FILEJOBS_CLEANUP_ROWS WHERE D < '<<JETL:CLEANUP:yyyy-MM-dd#DD#15>>'", "DESTINY_CONNECTION_ID", 0, "DESTINY_DIRECTORY", backup.toString(),
				"COMPRESSION", "", "BACKUP_DAYS", 30, "PURGE_DAYS", 60, "FG_MODIFIED_DATE", "N", "MONTHLY_FOLDER", "N");
		new JiangETLCleanup(String.valueOf(shifted), conf, 0, "filejobs-cleanup-table", "", "", "", "", "", "", "", "", ++pSeq, "admin",
				today.format(java.time.format.DateTimeFormatter.ofPattern("dd/MM/yyyy")), new Logger()).execute();
		// The file is named after the shifted cut-off.
		file = "ROWS_" + today.minusDays(15).format(java.time.format.DateTimeFormatter.BASIC_ISO_DATE) + ".csv";
		assertEquals("\"ID\"||\"D\"\n\"2\"||\"" + today.minusDays(20) + "\"\n", Files.readString(backup.resolve(file)));
		// Both rows are now deleted.
		assertEquals(0, count("SELECT COUNT(0) FROM FILEJOBS_CLEANUP_ROWS"));
	}

	@Test
	void gitCopiesTheFilesOfTheCommitsWithTheTitle() throws Exception {
		Path repo = WORK.resolve("git/repo.git"), work = WORK.resolve("git/work"), out = WORK.resolve("git/out");
		// Builds a bare repo with three commits on release: "base" adds sql/a.sql, "RELEASE-42 add
		// b" adds sql/b.sql and "other" changes a.sql.
		sh("git init -q --bare " + repo + " && git clone -q " + repo + " " + work + " && cd " + work
				+ " && git config user.email t@localhost && git config user.name t && git checkout -q -b release"
				+ " && mkdir sql && echo 'select 1;' > sql/a.sql && git add . && git commit -qm base"
				+ " && echo 'select 2;' > sql/b.sql && git add . && git commit -qm 'RELEASE-42 add b'"
				+ " && echo 'select 3;' >> sql/a.sql && git commit -qam other && git push -q origin release");
		// SEARCH_COMMIT_TITLE uses <<PARM1>>, which the job row below sets to 42, giving
		// RELEASE-42.
		int id = insert("JETL_T_GIT", "GIT_ID", "GIT_NAME", "filejobs-git", "BRANCH_NAME", "release", "TEMPORARY_FOLDER", "",
				"SEARCH_COMMIT_TITLE", "RELEASE-<<PARM1>>", "DESTINY_FOLDER", out.toString(),
				"CONNECTION_ID", connection("filejobs-git", "GIT", repo.toString(), "", ""), "GIT_TYPE_ID", typeId("JETL_R_GIT_TYPE", "DOWNLOAD"));
		// run as the scheduler has it run: the word "job" of launcherJETL in a child JVM, on a run row of its own
		int job = insert("JETL_T_JOB", "JOB_ID", "JOB_NAME", "filejobs-git", "FG_ATV", "S", "COMMAND", String.valueOf(id), "PARM1", "42", "CONNECTION_ID", 0,
				"JOB_TYPE_ID", typeId("JETL_R_JOB_TYPE", "GIT"), "JOB_GROUP_ID", insert("JETL_R_JOB_GROUP", "JOB_GROUP_ID", "SHDESC", "filejobs", "FLG_RESTRICTED_ACCESS", "N"));
		// The run row the child is started for, with its own PSEQ.
		insert("JETL_E_JOB_LOG", "PSEQ", "PSEQ", ++pSeq, "JOB_ID", job, "STATUS", 1, "MESSAGE", "", "FG_ATV", "S", "FLG_MANUAL", "S", "FLG_DEPENDENCY", "N",
				"REFERENCE_DATE", new java.sql.Date(System.currentTimeMillis()), "CREATED_BY", "admin");
		String output;
		try {
			Process child = new ProcessBuilder(HOME + "/jre/bin/java", "-cp", "lib/*", "com.alnora.etl.common.launcherJETL", "job", String.valueOf(pSeq))
					.directory(new File(HOME)).redirectErrorStream(true).start();
			output = new String(child.getInputStream().readAllBytes());
			// The child must exit with 0; its output is the failure message otherwise.
			assertEquals(0, child.waitFor(), output);
		} finally {
			// The job is deactivated whether or not the child succeeded.
			db.createStatement().executeUpdate("UPDATE JETL_T_JOB SET FG_ATV = 'N' WHERE JOB_ID = " + job);
		}
		// the clone is made in the folder of the job under <home>/tmp
		assertTrue(output.contains(" to " + HOME + "/tmp/filejobs-git\n"), output);
		// Only the file of the RELEASE-42 commit is copied.
		assertEquals("select 2;\n", Files.readString(out.resolve("sql/b.sql")));
		assertFalse(Files.exists(out.resolve("sql/a.sql")), "a file of another commit is not copied");
	}

	// ---- Browser: Chromium driven through chromedriver, on a page served here ----

	@Test
	void browserNavigatesAPageAndKeepsTheDownloadedFile() throws Exception {
		// Port 0 gives a free port, read back for the connection URL.
		com.sun.net.httpserver.HttpServer http = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			// .csv paths get the report, page2.html gets a page with a download link, and every
			// other path gets the form whose action is page2.html.
			byte[] body = (path.endsWith(".csv") ? "id;name\n1;a\n" : path.endsWith("page2.html")
					? "<html><body><a id='dl' href='report.csv' download='report.csv'>report</a></body></html>"
					: "<html><body><form action='page2.html'><input id='user' name='user'><button id='go'>Go</button></form></body></html>").getBytes();
			exchange.getResponseHeaders().add("Content-Type", path.endsWith(".csv") ? "text/csv" : "text/html");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		http.start();
		try {
			Path downloads = WORK.resolve("browser");
			// The connection's URL is the page server's base, and its user name is typed into the
			// form.
			int connection = connection("filejobs-browser", "BROWSER CHROME", "http://127.0.0.1:" + http.getAddress().getPort(), "jetl", "secret");
			// Preferences set the download folder. Arguments and commands are one per CRLF line,
			// each command with fields split by "||". The commands type the connection's user,
			// click Go, wait up to 20 for the link, click it and wait up to 30 for the download.
			int id = insert("JETL_T_BROWSER", "BROWSER_ID", "BROWSER_NAME", "filejobs-browser", "CONNECTION_ID", connection,
					"BROWSER_PREFERENCES", "download.default_directory=" + downloads, "BROWSER_PATH", "/usr/bin/chromium",
					"BROWSER_ARGUMENTS", "--headless=new\r\n--no-sandbox\r\n--disable-dev-shm-usage",
					"BROWSER_URL_BASE", "<<JETL:CONNECTION:URL_CONNECTION>>/index.html",
					"BROWSER_COMMANDS", "TYPE||id:user||<<JETL:CONNECTION:CONNECTION_USER>>\r\nCLICK||#go\r\nWAIT_ELEMENT||id:dl||20\r\nCLICK||id:dl\r\nWAIT_DOWNLOAD||30",
					"UNCOMPRESS_AFTER_TRANSMISSION", "");
			new JiangETLBrowser(String.valueOf(id), conf, "filejobs-browser", "", "", "", "", "", "", "", "", ++pSeq, new Logger()).execute();
			// The file reached the download folder with the server's content.
			assertEquals("id;name\n1;a\n", Files.readString(downloads.resolve("report.csv")));
			// The download is logged as a detail row of this run.
			assertEquals(1, count("SELECT COUNT(0) FROM JETL_E_JOB_LOG_DETAIL WHERE PSEQ = ? AND FILENAME = 'report.csv'", pSeq));
		} finally {
			http.stop(0);
		}
	}

	// ---- Deploy: a SQL file run on a connection ----

	@Test
	void deployRunsSqlFilesOnTheirConnection() throws Exception {
		// The deploy target is the metadata database itself, through a connection with its own
		// name.
		int target = connection("filejobs-deploy-target", "MARIADB", conf.get("string-conexao"), conf.get("usuario"), conf.get("senha"));
		// The SQL updates that connection's own row, with <<PARM1>> replaced by the first
		// parameter.
		Path sql = write(WORK.resolve("deploy/release.sql"), "UPDATE JETL_T_CONNECTION SET COMMENTS = 'deployed <<PARM1>>' WHERE CONNECTION_ID = " + target);
		// ARTIFACTS pairs a connection name with the SQL file to run on it.
		int id = insert("JETL_T_DEPLOY", "DEPLOY_ID", "DEPLOY_NAME", "filejobs-deploy", "ARTIFACTS", "filejobs-deploy-target=" + sql,
				"DEPLOY_LABEL", "R1", "SKIP_ERROR", "N", "DEPLOY_TYPE_ID", typeId("JETL_R_DEPLOY_TYPE", "SQL_FILE"));
		// The first parameter is v1, so the comment becomes "deployed v1".
		new JiangETLDeploy(String.valueOf(id), conf, 0, "filejobs-deploy", "v1", "", "", "", "", "", "", "", ++pSeq, "admin", new Logger(), 10).execute();
		assertEquals(1, count("SELECT COUNT(0) FROM JETL_T_CONNECTION WHERE CONNECTION_ID = ? AND COMMENTS = 'deployed v1'", target));
		// One artifact detail row for the run, with status '3'.
		assertEquals(1, count("SELECT COUNT(0) FROM JETL_E_DEPLOY_LOG_DETAIL WHERE PSEQ = ? AND DEPLOY_ARTIFACT_STATUS = '3'", pSeq));

		// Points to a file that does not exist, so the run throws with SKIP_ERROR 'N'.
		int missing = insert("JETL_T_DEPLOY", "DEPLOY_ID", "DEPLOY_NAME", "filejobs-deploy-missing", "ARTIFACTS", "filejobs-deploy-target=" + WORK.resolve("none.sql"),
				"DEPLOY_LABEL", "R2", "SKIP_ERROR", "N", "DEPLOY_TYPE_ID", typeId("JETL_R_DEPLOY_TYPE", "SQL_FILE"));
		assertThrows(Exception.class, () -> new JiangETLDeploy(String.valueOf(missing), conf, 0, "filejobs-deploy", "", "", "", "", "", "", "", "", ++pSeq, "admin",
				new Logger(), 10).execute());
	}

	// ---- Deploy UPLOAD and /servlet/objectUpload: objects promoted to a second server ----

	static final int SECOND_PORT = 5444;

	/**
	 * The metadata database of a second server, started once: a home beside this one with the same
	 * libraries and a conf of its own: its database (127.0.0.1:3317), no web server, its socket and
	 * cache ports (5444, 5445), these also in the settings that its first start seeds (which later
	 * starts read).
	 */
	static Connection secondServer() throws Exception {
		// A folder beside this home; it is rebuilt on the first start.
		Path home = Path.of(HOME).resolveSibling("home-second");
		// Starts the server only on the first call; later calls only open another connection to
		// its database.
		if (secondServer == null) {
			// Copies conf, sql and cert, and links lib and jre, so both servers use the same
			// libraries.
			sh("rm -rf " + home + " && mkdir -p " + home + "/logs " + home + "/tmp && cp -r " + HOME + "/conf " + HOME + "/sql " + HOME + "/cert " + home
					+ " && ln -s " + HOME + "/lib " + HOME + "/jre " + home);
			// The conf path is appended to HOME elsewhere and so starts with a separator; dropping
			// that character makes it resolve under the new home.
			Path confFile = home.resolve(JiangConstants.strServerConfFile.substring(1));
			// Points the copy at its own metadata database, turns its web server off and appends
			// its socket and cache ports.
			Files.writeString(confFile, Files.readString(confFile).replaceAll("(?m)^jetl.mdconnstring=.*$", "jetl.mdconnstring=jdbc:mariadb://127.0.0.1:3317/bdjetl")
					.replaceAll("(?m)^jetl.enablewebserver=.*$", "jetl.enablewebserver=N") + "\nporta=" + SECOND_PORT + "\ncache-port=" + (SECOND_PORT + 1) + "\n");
			// Appended to the seed script, so the settings its first start seeds hold the same
			// ports and the web server off.
			Files.writeString(home.resolve("sql/jetl_seed.sql"), "\nUPDATE JETL_U_CONFIG SET VALUE = '" + SECOND_PORT + "' WHERE SHDESC = 'JETL_SERVER_PORT';\n"
					+ "UPDATE JETL_U_CONFIG SET VALUE = '" + (SECOND_PORT + 1) + "' WHERE SHDESC = 'JETL_CACHE_SERVER_PORT';\n"
					+ "UPDATE JETL_U_CONFIG SET VALUE = 'N' WHERE SHDESC = 'JETL_SERVER_ENABLE_WEB_SERVER';\n", java.nio.file.StandardOpenOption.APPEND);
			// Its own temp folder, working directory and output file.
			secondServer = new ProcessBuilder(HOME + "/jre/bin/java", "-Djava.io.tmpdir=" + home + "/tmp", "-cp", "lib/*", "com.alnora.etl.common.launcherJETL")
					.directory(home.toFile()).redirectErrorStream(true).redirectOutput(home.resolve("logs/second-server.out").toFile()).start();
			// Waits up to 240 × 500 ms = 120 s for the port, failing at once if the process has
			// ended.
			for (int i = 0; i < 240 && !open(SECOND_PORT); i++) {
				assertTrue(secondServer.isAlive(), "the second server stopped, see " + home + "/logs/second-server.out");
				Thread.sleep(500);
			}
		}
		// A new connection on each call; callers close it with try-with-resources.
		return DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3317/bdjetl", conf.get("usuario"), conf.get("senha"));
	}

	/** A job that runs an OS command on an SFTP connection, in a job group of its own; returns its id. */
	int osCommandJob(String name) throws Exception {
		// An OS command of type LIST_FOLDER on a new SFTP connection; names end in -list, -sftp
		// and -group, as PROMOTED_JOB expects.
		int command = insert("JETL_T_OS_COMMAND", "OS_COMMAND_ID", "OS_COMMAND_NAME", name + "-list", "SOURCE_CONNECTION_ID", sshConnection(name + "-sftp", PASSWORD),
				"SOURCE_OBJECT", REMOTE + "/*", "DESTINY_CONNECTION_ID", 0, "OS_COMMAND_TYPE_ID", typeId("JETL_R_OS_COMMAND_TYPE", "LIST_FOLDER"));
		// The job is inactive, with COMMENTS v1, in a group created for it.
		return insert("JETL_T_JOB", "JOB_ID", "JOB_NAME", name, "FG_ATV", "N", "COMMAND", String.valueOf(command), "COMMENTS", "v1",
				"JOB_TYPE_ID", typeId("JETL_R_JOB_TYPE", "OS_COMMAND"), "JOB_GROUP_ID", insert("JETL_R_JOB_GROUP", "JOB_GROUP_ID", "SHDESC", name + "-group"));
	}

	/** The job on the second server, with its OS command, that command's connection and the job group, all under their own names. */
	static final String PROMOTED_JOB = "SELECT COUNT(0) FROM JETL_T_JOB J JOIN JETL_T_OS_COMMAND O ON J.COMMAND = O.OS_COMMAND_ID "
			+ "JOIN JETL_T_CONNECTION C ON O.SOURCE_CONNECTION_ID = C.CONNECTION_ID JOIN JETL_R_JOB_GROUP G ON J.JOB_GROUP_ID = G.JOB_GROUP_ID "
			+ "WHERE J.JOB_NAME = ? AND O.OS_COMMAND_NAME = CONCAT(J.JOB_NAME, '-list') AND C.CONNECTION_NAME = CONCAT(J.JOB_NAME, '-sftp') AND G.SHDESC = CONCAT(J.JOB_NAME, '-group')";

	@Test
	void deployUploadPromotesAJobToASecondServer() throws Exception {
		// A name unique to this run, so counts on the second server's database match only this
		// run's objects.
		String job = "filejobs-up-" + System.currentTimeMillis();
		osCommandJob(job);
		int second = connection(job + "-server", "JETL SERVER", "127.0.0.1:" + SECOND_PORT, "admin", "jetladmin");
		// ARTIFACTS names the job to upload, and CONNECTION_ID the server to upload it to.
		int deploy = insert("JETL_T_DEPLOY", "DEPLOY_ID", "DEPLOY_NAME", job + "-deploy", "ARTIFACTS", "JOB=" + job, "DEPLOY_LABEL", "R1", "SKIP_ERROR", "N",
				"CONNECTION_ID", second, "DEPLOY_TYPE_ID", typeId("JETL_R_DEPLOY_TYPE", "UPLOAD"));
		// The second server must be listening before the deploy runs.
		try (Connection target = secondServer()) {
			new JiangETLDeploy(String.valueOf(deploy), conf, 0, "filejobs-deploy", "", "", "", "", "", "", "", "", ++pSeq, "admin", new Logger(), 10).execute();
			// The job, its command, that command's connection and its group all arrived under
			// their own names.
			assertEquals(1, count(target, PROMOTED_JOB, job));
			assertEquals(1, count(target, "SELECT COUNT(0) FROM JETL_E_JOB_UPLOAD_LOG L JOIN JETL_T_JOB J ON L.JOB_ID = J.JOB_ID "
					+ "JOIN JETL_R_REASON_UPLOAD R ON L.REASON_UPLOAD_ID = R.REASON_UPLOAD_ID WHERE J.JOB_NAME = ? AND R.SHDESC = 'JOB_DEPLOY' AND L.DESCRIPTION_UPLOAD = 'R1'", job));
			// Locally, the artifact is logged as an INSERT with status '3'.
			assertEquals(1, count("SELECT COUNT(0) FROM JETL_E_DEPLOY_LOG_DETAIL WHERE PSEQ = ? AND DEPLOY_ARTIFACT_NAME = ? AND DEPLOY_ARTIFACT_ACTION = 'INSERT' AND DEPLOY_ARTIFACT_STATUS = '3'", pSeq, job));
		}
	}

	@Test
	void webObjectUploadPromotesAJobAndThenItsChange() throws Exception {
		String job = "filejobs-web-" + System.currentTimeMillis();
		int jobId = osCommandJob(job);
		int second = connection(job + "-server", "JETL SERVER", "127.0.0.1:" + SECOND_PORT, "admin", "jetladmin");
		// Upload without preview, with reason CHANGE.
		String request = "{\"objectID\": \"" + jobId + "\", \"objectType\": \"JOB\", \"connectionID\": \"" + second + "\", \"uploadPreview\": \"false\","
				+ " \"objectUploadReason\": \"CHANGE\", \"objectUploadDescription\": \"from the web\"}";
		try (Connection target = secondServer()) {
			JetlWeb web = JetlWeb.admin();
			com.google.gson.JsonObject result = web.post("objectUpload", request).getAsJsonObject();
			// Results are keyed by the object name, "#JETL_UPLOAD#" and the object type; the first
			// upload is an INSERT.
			assertEquals("INSERT", result.getAsJsonObject("mapUploadObjects").getAsJsonObject(job + "#JETL_UPLOAD#JOB").get("ACTION").getAsString(), result.toString());
			assertEquals(1, count(target, PROMOTED_JOB, job));
			try (Statement stmt = db.createStatement()) {
				// Changes the source job so the next upload becomes an update.
				stmt.execute("UPDATE JETL_T_JOB SET COMMENTS = 'v2' WHERE JOB_ID = " + jobId);
			}
			// The same request with preview on.
			result = web.post("objectUpload", request.replace("\"false\"", "\"true\"")).getAsJsonObject();
			assertEquals("UPDATE", result.getAsJsonObject("mapUploadObjects").getAsJsonObject(job + "#JETL_UPLOAD#JOB").get("ACTION").getAsString(), result.toString());
			// The preview reports UPDATE but the target still holds v1.
			assertEquals(1, count(target, "SELECT COUNT(0) FROM JETL_T_JOB WHERE JOB_NAME = ? AND COMMENTS = 'v1'", job), "a preview writes nothing");
			// The real upload with preview off.
			web.post("objectUpload", request);
			assertEquals(1, count(target, "SELECT COUNT(0) FROM JETL_T_JOB WHERE JOB_NAME = ? AND COMMENTS = 'v2'", job));
			// Two CHANGE uploads are logged, the first and this last one; the preview adds none.
			assertEquals(2, count(target, "SELECT COUNT(0) FROM JETL_E_JOB_UPLOAD_LOG L JOIN JETL_T_JOB J ON L.JOB_ID = J.JOB_ID "
					+ "JOIN JETL_R_REASON_UPLOAD R ON L.REASON_UPLOAD_ID = R.REASON_UPLOAD_ID WHERE J.JOB_NAME = ? AND R.SHDESC = 'CHANGE'", job));
		}
	}

	// ---- The web API's file browser and connection tests, answered through the server's socket and its child processes ----

	@Test
	void webListsTheFolderOfAnFtpConnection() throws Exception {
		// The folder holds a CSV that fits the mask, a TXT that does not and a subfolder.
		Path dir = REMOTE.resolve("list");
		write(dir.resolve("a.csv"), "1");
		write(dir.resolve("b.txt"), "2");
		Files.createDirectories(dir.resolve("sub"));
		sh("chown -R " + USER + " " + dir);
		int ftp = connection("filejobs-list-ftp", "FTP", "127.0.0.1:2121", USER, PASSWORD);
		JetlWeb web = JetlWeb.admin();
		java.util.TreeMap<String, String> files = new java.util.TreeMap<String, String>();
		// The listing maps each entry's name to its type.
		for (com.google.gson.JsonElement file : web.post("filesFromConnectionGetAll", "{\"connectionID\": " + ftp + ", \"actualDirectory\": \"" + dir + "\", \"actualFile\": \"*.csv\"}").getAsJsonArray()) {
			files.put(file.getAsJsonObject().get("fileName").getAsString(), file.getAsJsonObject().get("fileType").getAsString());
		}
		// The folder itself (as ROOT with a trailing slash), . and .., the subfolder and a.csv;
		// b.txt is left out by the mask while folders are listed regardless.
		assertEquals(java.util.Map.of(dir + "/", "ROOT", ".", "DIRECTORY", "..", "DIRECTORY", "a.csv", "FILE", "sub", "DIRECTORY"), files);
		// A missing folder gives an error string rather than a list: "Directory not found" for
		// FTP, "No such file" for SFTP.
		String missing = web.post("filesFromConnectionGetAll", "{\"connectionID\": " + ftp + ", \"actualDirectory\": \"" + dir + "/none\"}").getAsString();
		assertTrue(missing.contains("Directory not found"), missing);
		missing = web.post("filesFromConnectionGetAll", "{\"connectionID\": " + sshConnection("filejobs-list-sftp", PASSWORD) + ", \"actualDirectory\": \"" + dir + "/none\"}").getAsString();
		assertTrue(missing.contains("No such file"), missing);

		// on one socket the command takes line after line: a missing folder after one that lists gives its error, not the list before
		try (java.net.Socket socket = new java.net.Socket("localhost", Integer.parseInt(conf.get("porta")))) {
			// The server sends a line first, then the client's version; replies are serialized
			// objects: VERSAO_OK, COMANDO_ACEITO, then one per request line of user, folder,
			// connection id and mask joined by "||".
			java.io.PrintWriter out = new java.io.PrintWriter(socket.getOutputStream(), true);
			java.io.BufferedReader in = new java.io.BufferedReader(new java.io.InputStreamReader(socket.getInputStream()));
			java.io.ObjectInputStream ois = new java.io.ObjectInputStream(socket.getInputStream());
			in.readLine();
			out.println(JiangConstants.strVersion);
			assertEquals("VERSAO_OK", ois.readObject());
			out.println("GET_LIST_FILES_FROM_CONNECTION");
			assertEquals("COMANDO_ACEITO", ois.readObject());
			out.println("admin||" + dir + "||" + ftp + "||*.csv");
			assertTrue(String.valueOf(ois.readObject()).contains("a.csv"));
			out.println("admin||" + dir + "/none||" + ftp + "||");
			Object reply = ois.readObject();
			assertTrue(String.valueOf(reply).contains("Directory not found"), String.valueOf(reply));
		}
	}

	@Test
	void webTestsConnectionsAndPorts() throws Exception {
		JetlWeb web = JetlWeb.admin();
		// A connection test request for the FTP server with its user and password.
		String ftp = "{\"id\": \"0\", \"nome\": \"filejobs\", \"string-conexao\": \"127.0.0.1:2121\", \"driver-class\": \"\", \"usuario\": \"" + USER + "\","
				+ " \"senha\": \"" + PASSWORD + "\", \"connectionPasswordChanged\": \"true\", \"tipo-conexao\": \"FTP\", \"initial-sql\": \"\"}";
		assertEquals("true", web.post("connectionTest", ftp).getAsJsonObject().get("message").getAsString());
		// The same request sent to the SSH port as SFTP/SSH with a wrong password.
		String refused = web.post("connectionTest", ftp.replace("2121", "2222").replace("\"FTP\"", "\"SFTP/SSH\"").replace(PASSWORD, "wrong")).getAsJsonObject().get("message").getAsString();
		assertTrue(refused.contains("Auth fail"), refused);
		int closed;
		// Port 0 picks a free port; the socket closes at the end of the try, leaving nothing
		// listening there.
		try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
			closed = socket.getLocalPort();
		}
		assertEquals("true", web.post("portConnectionTest", "{\"serverName\": \"127.0.0.1\", \"port\": \"2121\"}").getAsJsonObject().get("message").getAsString());
		// Nothing listens on that port, so the test answers false.
		assertEquals("false", web.post("portConnectionTest", "{\"serverName\": \"127.0.0.1\", \"port\": \"" + closed + "\"}").getAsJsonObject().get("message").getAsString());
	}
}
