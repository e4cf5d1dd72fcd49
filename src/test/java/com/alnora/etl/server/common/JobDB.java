package com.alnora.etl.server.common;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import com.alnora.etl.common.launcherJETL;

/**
 * The databases the job tests run on: one MariaDB server of Debian's mariadb-server, started on a
 * free port with its data under the build folder, holding the metadata database bdjetl (the
 * shipped schema and seed of sql/) and the databases jetl_src and jetl_dst that the jobs read and
 * write. The runner's static state is set as JiangETLJobRunner sets it in a job child.
 */
final class JobDB {

	static final String USER = "jetltest";
	static final String PASSWORD = "jetltest";
	static int port;
	static String home;
	private static Process server;

	private JobDB() {
	}

	static synchronized void start() throws Exception {
		if (server != null) {
			return;
		}
		home = launcherJETL.getHomeDir();
		File dir = new File(home, "../jobtest-db").getCanonicalFile();
		// a server left by a test run that was killed
		File pidFile = new File(dir, "mysqld.pid");
		if (pidFile.exists()) {
			ProcessHandle.of(Long.parseLong(Files.readString(pidFile.toPath()).trim())).ifPresent(ProcessHandle::destroy);
			Thread.sleep(2000);
		}
		new ProcessBuilder("rm", "-rf", dir.getPath()).inheritIO().start().waitFor();
		dir.mkdirs();
		// as root, the server runs as root (the CI runs as root)
		String root = System.getProperty("user.name").equals("root") ? "--user=root" : "--skip-name-resolve";
		run("mariadb-install-db", "--no-defaults", "--datadir=" + dir + "/data", "--auth-root-authentication-method=socket", "--skip-test-db", root);
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		String sock = dir + "/mysqld.sock";
		server = new ProcessBuilder("/usr/sbin/mariadbd", "--no-defaults", "--datadir=" + dir + "/data", "--port=" + port, "--bind-address=127.0.0.1",
				"--socket=" + sock, "--pid-file=" + dir + "/mysqld.pid", "--lower-case-table-names=1", "--innodb-buffer-pool-size=64M", "--skip-log-bin", root)
				.redirectErrorStream(true).redirectOutput(new File(dir, "mariadbd.log")).start();
		Runtime.getRuntime().addShutdownHook(new Thread(() -> server.destroy()));
		for (int i = 0; i < 300 && !new File(sock).exists(); i++) {
			Thread.sleep(100);
		}
		String sql = "CREATE DATABASE bdjetl; CREATE DATABASE jetl_src; CREATE DATABASE jetl_dst; CREATE USER '" + USER + "'@'%' IDENTIFIED BY '" + PASSWORD + "'; GRANT ALL ON *.* TO '" + USER + "'@'%';";
		run("mariadb", "--socket=" + sock, "-uroot", "-e", sql);
		for (String file : new String[] { "sql/jetl_schema.sql", "sql/jetl_seed.sql" }) {
			run("sh", "-c", "mariadb --socket=" + sock + " -uroot bdjetl < " + new File(home, file).getPath());
		}

		HashMap<String, String> mapConnection = new HashMap<String, String>();
		mapConnection.put("tipo-conexao", "MARIADB");
		mapConnection.put("driver-class", "org.mariadb.jdbc.Driver");
		mapConnection.put("string-conexao", url("bdjetl"));
		mapConnection.put("usuario", USER);
		mapConnection.put("senha", PASSWORD);
		JiangETLMultiServer.mapConnection = mapConnection;
		JiangETLMultiServer.strHomeDir = home;
		JiangETLMultiServer.strTmpDir = home + "/tmp";
		launcherJETL.getDataSource().C3P0DataSourceConfig("MARIADB", "org.mariadb.jdbc.Driver", url("bdjetl"), USER, PASSWORD, "jetlClient");
	}

	private static void run(String... command) throws Exception {
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		String output = new String(process.getInputStream().readAllBytes());
		if (!process.waitFor(120, TimeUnit.SECONDS) || process.exitValue() != 0) {
			throw new IllegalStateException(String.join(" ", command) + " failed: " + output);
		}
	}

	static String url(String database) {
		return "jdbc:mariadb://127.0.0.1:" + port + "/" + database;
	}

	static HashMap<String, String> mapConnection() {
		return JiangETLMultiServer.mapConnection;
	}

	static Connection connect(String database) throws Exception {
		return DriverManager.getConnection(url(database), USER, PASSWORD);
	}

	/** Runs statements on a database, separated by ";". */
	static void exec(String database, String sql) throws Exception {
		try (Connection conn = connect(database); Statement stmt = conn.createStatement()) {
			for (String statement : sql.split(";")) {
				if (!statement.trim().isEmpty()) {
					stmt.execute(statement);
				}
			}
		}
	}

	/** The first column of the first row of a query with its parameters. */
	static String value(String database, String sql, Object... parameters) throws Exception {
		try (Connection conn = connect(database); PreparedStatement pstmt = conn.prepareStatement(sql)) {
			for (int i = 0; i < parameters.length; i++) {
				pstmt.setObject(i + 1, parameters[i]);
			}
			try (ResultSet rs = pstmt.executeQuery()) {
				return rs.next() ? rs.getString(1) : null;
			}
		}
	}

	/** Inserts a row into a metadata table and returns its generated key (0 without one). */
	static int insert(String table, String columns, Object... values) throws Exception {
		String marks = "?" + ",?".repeat(values.length - 1);
		try (Connection conn = connect("bdjetl");
				PreparedStatement pstmt = conn.prepareStatement("INSERT INTO " + table + " (" + columns + ") VALUES (" + marks + ")", Statement.RETURN_GENERATED_KEYS)) {
			for (int i = 0; i < values.length; i++) {
				pstmt.setObject(i + 1, values[i]);
			}
			pstmt.executeUpdate();
			try (ResultSet rs = pstmt.getGeneratedKeys()) {
				return rs.next() ? rs.getInt(1) : 0;
			}
		}
	}

	/** A JETL_T_CONNECTION row of the given type, its password stored encrypted as the web API stores it. */
	static int connection(String name, String type, String url, String user, String password) throws Exception {
		String typeId = value("bdjetl", "SELECT CONNECTION_TYPE_ID FROM JETL_R_CONNECTION_TYPE WHERE SHDESC = ?", type);
		return insert("JETL_T_CONNECTION", "CONNECTION_NAME, CONNECTION_URL, CONNECTION_USER, CONNECTION_PASSWORD, FG_ATV, CONNECTION_TYPE_ID",
				name, url, user, launcherJETL.getEncryptDecrypt().encrypt(password), "S", Integer.valueOf(typeId));
	}

	/** The id of a reference row by its SHDESC, added when the seed lacks it. */
	static int reference(String table, String idColumn, String shdesc) throws Exception {
		String id = value("bdjetl", "SELECT " + idColumn + " FROM " + table + " WHERE SHDESC = ?", shdesc);
		if (id != null) {
			return Integer.parseInt(id);
		}
		int next = Integer.parseInt(value("bdjetl", "SELECT COALESCE(MAX(" + idColumn + "), 0) + 1 FROM " + table));
		insert(table, idColumn + ", SHDESC", next, shdesc);
		return next;
	}
}
