/*
 * Runs the database job classes against live databases and files, then checks their counters, the
 * target tables, the written files and the job log detail rows. setUp starts JobDB once, empties a
 * work folder, registers a source and a destination MariaDB connection and fills a 25-row CUSTOMER
 * table that several tests read. Each test writes a definition row through a builder (etl, export,
 * loader, alert) that calls JobDB.insert. It then builds the job object from that row's id and
 * JobDB.mapConnection(), and calls execute. pseq adds a job log row before a run, and its id lets
 * the test select only that run's detail rows. The source and destination schemas and the work
 * folder are shared, so each test creates its own tables and subfolders.
 */
package com.alnora.etl.server.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.io.FileUtils;
import org.apache.logging.log4j.Level;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.alnora.etl.common.GPGUtils;
import com.alnora.etl.common.Logger;
import com.sun.net.httpserver.HttpServer;

/**
 * The database job types run as JiangETLJobRunner runs them in a job child (constructor or
 * setParameter, execute, then the counters it writes to the job's log row), on a MariaDB server,
 * an HSQLDB database and files. Their definitions are metadata rows, as the web API saves them.
 */
class DatabaseJobsTest {

	/**
	 * One logger shared by every run whose log is not read back; tests that inspect the log pass a
	 * Logger with a file of their own.
	 */
	static final Logger logger = new Logger();
	/**
	 * Set in setUp before any test runs; the export and loader tests put their files in subfolders
	 * of it.
	 */
	static File work;
	/**
	 * Generated id of the connection row for the jetl_src schema, set in setUp; etl, runExport and
	 * the tag test use it as the source.
	 */
	static int intMariaSrc;
	/**
	 * Generated id of the connection row for jetl_dst; etl uses it as the destination, and loader
	 * always loads into it.
	 */
	static int intMariaDst;

	@BeforeAll
	static void setUp() throws Exception {
		// Runs before the other JobDB calls below, which read JobDB.home and go through the
		// databases it provides.
		JobDB.start();
		work = new File(JobDB.home, "tmp/jobtest");
		// Clearing the folder removes files left by earlier runs; exportSplitsAndZipsWithChecksums
		// counts the entries of its folder and would see leftovers otherwise.
		FileUtils.deleteDirectory(work);
		work.mkdirs();
		intMariaSrc = JobDB.connection("SRC", "MARIADB", JobDB.url("jetl_src"), JobDB.USER, JobDB.PASSWORD);
		intMariaDst = JobDB.connection("DST", "MARIADB", JobDB.url("jetl_dst"), JobDB.USER, JobDB.PASSWORD);
		// seq_1_to_25 is MariaDB's sequence table of the integers 1 to 25. AMOUNT is seq * 1.5, so
		// ID 7 holds 10.50 and the column totals 1.5 * 325 = 487.50.
		JobDB.exec("jetl_src", "CREATE TABLE CUSTOMER (ID INT PRIMARY KEY, NAME VARCHAR(100), DOC VARCHAR(20), AMOUNT DECIMAL(10,2), CREATED DATETIME);"
				+ "INSERT INTO CUSTOMER SELECT seq, CONCAT('Customer ', seq), CONCAT('DOC', seq), seq * 1.5, '2026-01-02 03:04:05' FROM seq_1_to_25");
	}

	/**
	 * Adds a running job log row and returns its generated id, which becomes the PSEQ of one job
	 * run; a fresh id per run keeps detail-row queries from matching rows of other runs.
	 */
	static int pseq() throws Exception {
		return JobDB.insert("JETL_E_JOB_LOG", "STATUS, FLG_MANUAL, CREATED_BY, FG_ATV, MESSAGE", 2, "S", "JETLADM", "S", "Running...");
	}

	/**
	 * Writes a JETL_T_ETL row with 2 threads, a commit size of 10 and empty destiny columns and
	 * exclusion query. The exclusion and encrypt types are given by name and resolved through
	 * JobDB.reference; a null encryptType stores NULL. Returns the generated ETL id.
	 */
	static int etl(String name, int source, int destiny, String query, String table, String exclusion, String encryptColumns, String encryptType) throws Exception {
		return JobDB.insert("JETL_T_ETL", "ETL_NAME, SOURCE_CONNECTION_ID, DESTINY_CONNECTION_ID, DS_QUERY, DESTINY_TABLE, DS_QUERY_EXCLUSION, THREAD_AMOUNT, COMMIT_SIZE, DESTINY_COLUMNS, ENCRYPT_COLUMNS, EXCLUSION_TYPE_ID, ENCRYPT_TYPE_ID",
				name, source, destiny, query, table, "", 2, 10, "", encryptColumns,
				JobDB.reference("JETL_R_EXCLUSION_TYPE", "EXCLUSION_TYPE_ID", exclusion),
				encryptType == null ? null : JobDB.reference("JETL_R_ENCRYPT_TYPE", "ENCRYPT_TYPE_ID", encryptType));
	}

	/**
	 * Mirrors the job child: setParameter gets a new run id, the ETL id as a string, the
	 * connection map and the job name, then execute runs it. Exceptions from execute reach the
	 * caller, which etlWithWrongColumnFails relies on.
	 */
	static JiangETLPrincipal runETL(int etlId, String job) throws Exception {
		JiangETLPrincipal cn = new JiangETLPrincipal();
		cn.setParameter(pseq(), String.valueOf(etlId), JobDB.mapConnection(), job, 0, 0, "", "", "", "", "", "", "", "", logger);
		cn.execute();
		return cn;
	}

	@Test
	void etlCopiesQueryIntoTableWithTruncateAndEncryptedColumn() throws Exception {
		// The three placeholder rows are there for the TRUNCATE exclusion to remove: the exclusion
		// count must be 3 and the final count 20, not 23. DOC is 64 characters wide to hold a
		// SHA-256 hex digest.
		JobDB.exec("jetl_dst", "CREATE TABLE CUSTOMER_COPY (ID INT, NAME VARCHAR(100), DOC VARCHAR(64), AMOUNT DECIMAL(10,2), CREATED DATETIME);"
				+ "INSERT INTO CUSTOMER_COPY (ID) VALUES (900), (901), (902)");
		// encryptColumns "3" is the 1-based position in the query's select list, here DOC (ID,
		// NAME, DOC), which is stored as its SHA-256 hex value.
		int etlId = etl("ETL COPY", intMariaSrc, intMariaDst, "SELECT ID, NAME, DOC, AMOUNT, CREATED FROM CUSTOMER WHERE ID <= 20", "CUSTOMER_COPY", "TRUNCATE", "3", "SHA-256");

		JiangETLPrincipal cn = runETL(etlId, "ETL COPY");

		assertEquals(20, cn.getSourceCount());
		assertEquals(20, cn.getDestinyCount());
		assertEquals(0, cn.getErrorCount());
		// Rows removed by the exclusion step before the copy: the three placeholders.
		assertEquals(3, cn.getExclusionCount());
		assertEquals("20", JobDB.value("jetl_dst", "SELECT COUNT(*) FROM CUSTOMER_COPY"));
		// Row 7 traced: NAME "Customer 7", DOC hashed, AMOUNT 7 * 1.5 = 10.50 and CREATED
		// unchanged, joined with '|' by CONCAT_WS.
		assertEquals("Customer 7|" + DigestUtils.sha256Hex("DOC7") + "|10.50|2026-01-02 03:04:05",
				JobDB.value("jetl_dst", "SELECT CONCAT_WS('|', NAME, DOC, AMOUNT, CREATED) FROM CUSTOMER_COPY WHERE ID = 7"));
	}

	@Test
	void etlCopiesFromMariaDBIntoHSQLDB() throws Exception {
		// An in-memory HSQLDB database is only reachable inside this JVM, and the job runs in this
		// JVM, so it finds the same database by the same URL.
		String url = "jdbc:hsqldb:mem:jobtest_dst";
		// The table is created and read on this connection while the job writes through its own.
		try (Connection hsql = DriverManager.getConnection(url, "SA", ""); Statement stmt = hsql.createStatement()) {
			stmt.execute("CREATE TABLE CUSTOMER_H (ID INT, NAME VARCHAR(100), AMOUNT DECIMAL(10,2))");
			int intHsql = JobDB.connection("HSQL", "HSQLDB", url, "SA", "");
			// SQL exclusion type with an empty exclusion query on a table that starts empty; no
			// encryption.
			int etlId = etl("ETL HSQLDB", intMariaSrc, intHsql, "SELECT ID, NAME, AMOUNT FROM CUSTOMER", "CUSTOMER_H", "SQL", "", null);

			JiangETLPrincipal cn = runETL(etlId, "ETL HSQLDB");

			// All 25 source rows, since this query has no WHERE.
			assertEquals(25, cn.getDestinyCount());
			try (ResultSet rs = stmt.executeQuery("SELECT COUNT(*), SUM(AMOUNT) FROM CUSTOMER_H")) {
				rs.next();
				assertEquals(25, rs.getInt(1));
				// compareTo rather than equals, because BigDecimal.equals also compares scale and
				// would tell 487.5 from 487.50.
				assertEquals(0, rs.getBigDecimal(2).compareTo(new java.math.BigDecimal("487.50")));
			}
		}
	}

	@Test
	void etlWithWrongColumnFails() throws Exception {
		JobDB.exec("jetl_dst", "CREATE TABLE CUSTOMER_BAD (ID INT, NAME VARCHAR(100))");
		// The source query names a column CUSTOMER does not have, so it fails on the source side.
		int etlId = etl("ETL BAD", intMariaSrc, intMariaDst, "SELECT ID, NO_SUCH_COLUMN FROM CUSTOMER", "CUSTOMER_BAD", "TRUNCATE", "", null);

		Exception ex = assertThrows(Exception.class, () -> runETL(etlId, "ETL BAD"));
		// The error text passed out of execute names the failing column.
		assertTrue(ex.toString().contains("NO_SUCH_COLUMN"), ex.toString());
		// The destination table, empty before the run, stays empty.
		assertEquals("0", JobDB.value("jetl_dst", "SELECT COUNT(*) FROM CUSTOMER_BAD"));
	}

	@Test
	void sqlJobRunsStatementsAndCountsRows() throws Exception {
		JobDB.exec("jetl_dst", "CREATE TABLE SQL_TARGET (ID INT)");
		// the count comes from the JETL_INSERT:n message the statement sends back
		String command = "BEGIN NOT ATOMIC INSERT INTO SQL_TARGET SELECT seq FROM seq_1_to_5; SIGNAL SQLSTATE '01000' SET MESSAGE_TEXT = 'JETL_INSERT:5'; END";
		// Arguments: the SQL text, the connection map, the connection it runs on, the job name,
		// eight empty parameters, the logger and 0.
		JiangETLSQL cnSQL = new JiangETLSQL(command, JobDB.mapConnection(), intMariaDst, "SQL JOB", "", "", "", "", "", "", "", "", logger, 0);

		// MariaDB runs the block as one compound statement; SIGNAL with class '01' raises a
		// warning, not an error, so the insert stands and the warning text reaches the client.
		cnSQL.execute();

		// 5 is the number after JETL_INSERT: in the warning, matching the 5 rows inserted.
		assertEquals(5, cnSQL.getTotalRegistrosProcessados());
		assertEquals("5", JobDB.value("jetl_dst", "SELECT COUNT(*) FROM SQL_TARGET"));

		// Updating a column the table does not have makes execute throw.
		JiangETLSQL cnBad = new JiangETLSQL("UPDATE SQL_TARGET SET NO_SUCH_COLUMN = 1", JobDB.mapConnection(), intMariaDst, "SQL BAD", "", "", "", "", "", "", "", "", logger, 0);
		assertThrows(Exception.class, cnBad::execute);
	}

	/**
	 * Writes a JETL_T_EXPORT row with ';' as delimiter, a header row and UTF-8 encoding.
	 * FILENAME_COMPRESSION is empty without compression, otherwise the file name plus ".gz" for
	 * GZIP or ".zip" for anything else: "big.csv" with "ZIP" gives "big.csv.zip". A null
	 * encryptType stores NULL.
	 */
	static int export(String name, String query, String directory, String fileName, String exportType, String compression, int splitMB, String encryptType, String encryptColumns, Integer keyFile) throws Exception {
		return JobDB.insert("JETL_T_EXPORT", "EXPORT_NAME, DS_QUERY, FIELD_DELIMITER, DIRECTORY, FILENAME, COMPRESSION, FILENAME_COMPRESSION, EXPORT_TYPE_ID, FG_HEADER, SPLIT_FILE_SIZE_MB, ENCRYPT_TYPE_ID, ENCRYPT_COLUMNS, ENCRYPT_KEY_FILE_ID, ENCODING_ID, FG_ATV",
				name, query, ";", directory, fileName, compression, compression.equals("") ? "" : fileName + "." + (compression.equals("GZIP") ? "gz" : "zip"),
				JobDB.reference("JETL_R_EXPORT_TYPE", "EXPORT_TYPE_ID", exportType), "S", splitMB,
				encryptType == null ? null : JobDB.reference("JETL_R_ENCRYPT_TYPE", "ENCRYPT_TYPE_ID", encryptType), encryptColumns, keyFile,
				JobDB.reference("JETL_R_ENCODING", "ENCODING_ID", "UTF-8"), "S");
	}

	/**
	 * Runs the export on the source connection; the caller passes pSeq so it can then query that
	 * run's detail rows.
	 */
	static JiangETLExportFile runExport(int exportId, int pSeq) throws Exception {
		JiangETLExportFile cnExport = new JiangETLExportFile(String.valueOf(exportId), JobDB.mapConnection(), intMariaSrc, "EXPORT", "", "", "", "", "", "", "", "", pSeq, "JETLADM", logger);
		cnExport.execute();
		return cnExport;
	}

	@Test
	void exportWritesCsvJsonExcelAndParquet() throws Exception {
		File dir = new File(work, "export");
		dir.mkdirs();
		String query = "SELECT ID, NAME, AMOUNT FROM CUSTOMER ORDER BY ID";
		// Pairs of output file name and export type name; all four go to the same folder, each run
		// with its own run id.
		String[][] types = { { "customers.csv", "SINGLE FILE CSV" }, { "customers.json", "SINGLE FILE JSON" }, { "customers.xlsx", "SINGLE FILE EXCEL" }, { "customers.parquet", "SINGLE FILE PARQUET" } };
		for (String[] type : types) {
			int pSeq = pseq();
			JiangETLExportFile cnExport = runExport(export("EXPORT " + type[1], query, dir.getPath(), type[0], type[1], "", 0, null, "", null), pSeq);
			assertEquals(25, cnExport.getDestinyCount(), type[1]);
			assertTrue(new File(dir, type[0]).length() > 0, type[0]);
			// Each run logs one detail row whose FILENAME is the file it wrote.
			assertEquals(type[0], JobDB.value("bdjetl", "SELECT FILENAME FROM JETL_E_JOB_LOG_DETAIL WHERE PSEQ = ?", pSeq));
		}
		List<String> csv = Files.readAllLines(new File(dir, "customers.csv").toPath());
		// 26 lines: the header plus the 25 customers.
		assertEquals(26, csv.size());
		// Index 3 is the third data row, since index 0 is the header: ID 3, "Customer 3" and 3 *
		// 1.5 = 4.5; startsWith accepts 4.5 and 4.50 alike.
		assertTrue(csv.get(3).startsWith("3;Customer 3;4.5"), csv.get(3));
		assertTrue(Files.readString(new File(dir, "customers.json").toPath()).contains("Customer 25"));
		try (Workbook workbook = new XSSFWorkbook(new File(dir, "customers.xlsx"))) {
			// Sheet row 25 is the last customer, as row 0 holds the header.
			assertEquals("Customer 25", workbook.getSheetAt(0).getRow(25).getCell(1).getStringCellValue());
		}
		byte[] parquet = Files.readAllBytes(new File(dir, "customers.parquet").toPath());
		// A Parquet file starts and ends with the four magic bytes "PAR1", so these two checks
		// show a complete file was written.
		assertEquals("PAR1", new String(parquet, 0, 4, StandardCharsets.US_ASCII));
		assertEquals("PAR1", new String(parquet, parquet.length - 4, 4, StandardCharsets.US_ASCII));
	}

	@Test
	void exportSplitsAndZipsWithChecksums() throws Exception {
		// a file rolls over once it holds the split size on disk: about 25.6 MiB in 10 MiB files
		JobDB.exec("jetl_src", "CREATE TABLE BIG_EXPORT AS SELECT seq ID, REPEAT('x', 100) TEXT_VALUE FROM seq_1_to_250000");
		File dir = new File(work, "export-split");
		dir.mkdirs();
		int pSeq = pseq();

		// SPLIT_FILE_SIZE_MB 10 with ZIP compression: the CSV rolls into numbered parts, each
		// zipped.
		JiangETLExportFile cnExport = runExport(export("EXPORT SPLIT", "SELECT ID, TEXT_VALUE FROM BIG_EXPORT ORDER BY ID", dir.getPath(), "big.csv", "SINGLE FILE CSV", "ZIP", 10, null, "", null), pSeq);

		assertEquals(250000, cnExport.getDestinyCount());
		// The per-file detail rows together account for every exported row.
		assertEquals("250000", JobDB.value("bdjetl", "SELECT SUM(RECORD_COUNT) FROM JETL_E_JOB_LOG_DETAIL WHERE PSEQ = ?", pSeq));
		// Part names are the base name, an underscore and a nine-digit index from 0, then the
		// extension and ".zip"; about 25.6 MiB in 10 MiB parts gives three.
		for (String zip : new String[] { "big_000000000.csv.zip", "big_000000001.csv.zip", "big_000000002.csv.zip" }) {
			String checksum = JobDB.value("bdjetl", "SELECT CHECKSUM FROM JETL_E_JOB_LOG_DETAIL WHERE PSEQ = ? AND FILENAME = ?", pSeq, zip);
			// The CHECKSUM stored for each part is the MD5 hex of the zip file as left on disk.
			assertEquals(DigestUtils.md5Hex(Files.readAllBytes(new File(dir, zip).toPath())), checksum, zip);
		}
		// Exactly three entries, so only the zips remain and no plain CSV parts are left next to
		// them.
		assertEquals(3, dir.list().length);
	}

	@Test
	void exportZipsAndEncryptsWithGPG() throws Exception {
		File dir = new File(work, "export-gpg");
		dir.mkdirs();
		File publicKey = new File(work, "jetl-test-public.asc");
		File secretKey = new File(work, "jetl-test-secret.asc");
		// The keys are copied from test resources to real files because the key file row stores a
		// file path.
		FileUtils.copyURLToFile(getClass().getResource("/gpg/jetl-test-public.asc"), publicKey);
		FileUtils.copyURLToFile(getClass().getResource("/gpg/jetl-test-secret.asc"), secretKey);
		// The key row points to the public key, which the export encrypts with; the secret key is
		// used only by this test to decrypt.
		int keyFile = JobDB.insert("JETL_R_ENCRYPT_KEY_FILE", "SHDESC, PUBLIC_PRIVATE, KEY_FILE", "TEST KEY", "PUBLIC", publicKey.getPath());
		int pSeq = pseq();

		// with GPG, ENCRYPT_COLUMNS names the encrypted file
		runExport(export("EXPORT GPG", "SELECT ID, NAME, AMOUNT FROM CUSTOMER ORDER BY ID", dir.getPath(), "customers.csv", "SINGLE FILE CSV", "ZIP", 0, "GPG", "customers.csv.zip.gpg", keyFile), pSeq);

		// Only the encrypted file is left; the intermediate CSV and zip are gone from the folder.
		assertEquals("[customers.csv.zip.gpg]", java.util.Arrays.toString(dir.list()));
		File zip = new File(work, "decrypted.zip");
		// new char[0] is the empty passphrase of the test secret key.
		new GPGUtils().decryptFile(new File(dir, "customers.csv.zip.gpg").getPath(), secretKey.getPath(), new char[0], zip.getPath());
		// The stored checksum is that of the zip before encryption: decrypting gives back those
		// exact bytes, so their MD5 must match.
		assertEquals(DigestUtils.md5Hex(Files.readAllBytes(zip.toPath())), JobDB.value("bdjetl", "SELECT CHECKSUM FROM JETL_E_JOB_LOG_DETAIL WHERE PSEQ = ?", pSeq));
		File unzipped = new File(work, "unzipped");
		unzipped.mkdirs();
		// extrairZip returns a map keyed by the extracted files; the archive holds one file, so
		// the first key is the CSV.
		List<String> lines = Files.readAllLines(new JiangETLZipper().extrairZip(zip, unzipped).keySet().iterator().next().toPath());
		assertEquals(26, lines.size());
		// Header line with the query's column names joined by ';'.
		assertEquals("ID;NAME;AMOUNT", lines.get(0));
	}

	/**
	 * Writes a JETL_T_LOADER row that always loads into the destination connection, with no backup
	 * folder and no purge. A null exclusion stores NULL; the loader type is resolved by name.
	 * Returns the generated loader id.
	 */
	static int loader(String name, String fileName, String config, int skipRows, String table, String loaderType, String exclusion, String errorDirectory, int minFiles, String createTable, int commitSize) throws Exception {
		return JobDB.insert("JETL_T_LOADER", "LOADER_NAME, FILENAME, FILENAME_CONFIG, COMMIT_SIZE, SKIP_ROWS, DS_QUERY_EXCLUSION, DESTINY_TABLE, BACKUP_DIRECTORY, FG_PURGE, ERROR_DIRECTORY, MIN_AMOUNT_FILE, CONNECTION_ID, FG_CREATE_TABLE, EXCLUSION_TYPE_ID, LOADER_TYPE_ID, ENCODING_ID",
				name, fileName, config, commitSize, skipRows, "", table, "", "N", errorDirectory, minFiles, intMariaDst, createTable,
				exclusion == null ? null : JobDB.reference("JETL_R_EXCLUSION_TYPE", "EXCLUSION_TYPE_ID", exclusion),
				JobDB.reference("JETL_R_LOADER_TYPE", "LOADER_TYPE_ID", loaderType), JobDB.reference("JETL_R_ENCODING", "ENCODING_ID", "UTF-8"));
	}

	static JiangETLSQLLoader runLoader(int loaderId, int pSeq) throws Exception {
		// Uses the shared logger.
		return runLoader(loaderId, pSeq, logger);
	}

	/**
	 * Takes a logger so a test can read back what the run logged.
	 */
	static JiangETLSQLLoader runLoader(int loaderId, int pSeq, Logger jobLogger) throws Exception {
		JiangETLSQLLoader cnLoader = new JiangETLSQLLoader(String.valueOf(loaderId), JobDB.mapConnection(), "LOADER", "", "", "", "", "", "", "", "", pSeq, "JETLADM", jobLogger);
		cnLoader.execute();
		return cnLoader;
	}

	@Test
	void loaderLoadsCsvAndExcelFilesCreatingTheTable() throws Exception {
		File dir = new File(work, "loader");
		dir.mkdirs();
		// Two files match sales_*.csv, with 2 and 1 data rows under a header each.
		Files.writeString(new File(dir, "sales_01.csv").toPath(), "CODE;DESCRIPTION;QTY\n1;Apple;10\n2;Pear;20\n", StandardCharsets.UTF_8);
		Files.writeString(new File(dir, "sales_02.csv").toPath(), "CODE;DESCRIPTION;QTY\n3;Plum;30\n", StandardCharsets.UTF_8);
		int pSeq = pseq();
		// SKIP_ROWS 1 drops each file's header, and createTable "S" lets the job create SALES_CSV
		// itself.
		JiangETLSQLLoader cnLoader = runLoader(loader("LOADER CSV", dir.getPath() + "/sales_*.csv", "FIELD_DELIMITER=;", 1, "SALES_CSV", "FLAT FILE LOADER", "TRUNCATE", "", 0, "S", 10), pSeq);

		// 2 + 1 = 3 rows from the two files.
		assertEquals(3, cnLoader.getTotalRegistrosProcessados());
		assertEquals("Apple,Pear,Plum", JobDB.value("jetl_dst", "SELECT GROUP_CONCAT(DESCRIPTION ORDER BY CODE) FROM SALES_CSV"));
		// One detail row per loaded file.
		assertEquals("2", JobDB.value("bdjetl", "SELECT COUNT(*) FROM JETL_E_JOB_LOG_DETAIL WHERE PSEQ = ?", pSeq));

		try (XSSFWorkbook workbook = new XSSFWorkbook()) {
			XSSFSheet sheet = workbook.createSheet("Sales");
			// Every cell, the codes included, is written as a string.
			String[][] rows = { { "CODE", "DESCRIPTION" }, { "10", "Grape" }, { "11", "Melon" } };
			for (int i = 0; i < rows.length; i++) {
				Row row = sheet.createRow(i);
				row.createCell(0).setCellValue(rows[i][0]);
				row.createCell(1).setCellValue(rows[i][1]);
			}
			try (FileOutputStream os = new FileOutputStream(new File(dir, "sales.xlsx"))) {
				workbook.write(os);
			}
		}
		// Same shape as the CSV load, with the Excel loader type and no exclusion.
		JiangETLSQLLoader cnExcel = runLoader(loader("LOADER EXCEL", dir.getPath() + "/sales.xlsx", "", 1, "SALES_XLSX", "EXCEL LOADER", null, "", 0, "S", 10), pseq());

		assertEquals(2, cnExcel.getTotalRegistrosProcessados());
		assertEquals("Grape,Melon", JobDB.value("jetl_dst", "SELECT GROUP_CONCAT(DESCRIPTION ORDER BY CODE) FROM SALES_XLSX"));
		// a second file's fields are its own, not added to those of the first
		FileUtils.copyFile(new File(dir, "sales.xlsx"), new File(dir, "sales_2.xlsx"));
		// A log file of its own so the fields this run logs can be searched.
		File log = new File(work, "loader-excel.log");
		// The mask sales*.xlsx matches sales.xlsx and its copy sales_2.xlsx, so one run loads two
		// workbooks.
		runLoader(loader("LOADER EXCEL TWO", dir.getPath() + "/sales*.xlsx", "", 1, "SALES_XLSX_TWO", "EXCEL LOADER", null, "", 0, "S", 10), pseq(), new Logger(log.getPath(), Level.INFO));
		// If the second file's header were added to the first's, the logged field list would
		// repeat CODE after DESCRIPTION.
		assertFalse(Files.readString(log.toPath()).contains("CODE,DESCRIPTION,CODE"), Files.readString(log.toPath()));
	}

	@Test
	void loaderLoadsExcelWhoseDataStartsInColumnB() throws Exception {
		File dir = new File(work, "loader-column-b");
		dir.mkdirs();
		try (XSSFWorkbook workbook = new XSSFWorkbook()) {
			XSSFSheet sheet = workbook.createSheet("Sales");
			String[][] rows = { { "CODE", "DESCRIPTION", "QTY" }, { "20", "Kiwi", "5" }, { "21", "Lime", "7" } };
			for (int i = 0; i < rows.length; i++) {
				Row row = sheet.createRow(i);
				for (int j = 0; j < rows[i].length; j++) {
					// Writing at j + 1 leaves column A empty, so header and data start in column
					// B.
					row.createCell(j + 1).setCellValue(rows[i][j]);
				}
			}
			try (FileOutputStream os = new FileOutputStream(new File(dir, "sales_b.xlsx"))) {
				workbook.write(os);
			}
		}
		JiangETLSQLLoader cnExcel = runLoader(loader("LOADER EXCEL B", dir.getPath() + "/sales_b.xlsx", "", 1, "SALES_XLSX_B", "EXCEL LOADER", null, "", 0, "S", 10), pseq());

		assertEquals(2, cnExcel.getTotalRegistrosProcessados());
		// Each row's three values arrive in their own columns despite the empty first column.
		assertEquals("20:Kiwi:5,21:Lime:7", JobDB.value("jetl_dst", "SELECT GROUP_CONCAT(CONCAT_WS(':', CODE, DESCRIPTION, QTY) ORDER BY CODE) FROM SALES_XLSX_B"));
		// INDEX_ORDER=* takes the header cells' own columns
		runLoader(loader("LOADER EXCEL B ORDER", dir.getPath() + "/sales_b.xlsx", "TRIM_COLUMNS=N<<JETL:SEP>>INDEX_ORDER=*", 1, "SALES_XLSX_B_ORDER", "EXCEL LOADER", null, "", 0, "S", 10), pseq());
		// Same values as the default load; TRIM_COLUMNS and INDEX_ORDER are separate settings
		// joined by <<JETL:SEP>>.
		assertEquals("20:Kiwi:5,21:Lime:7", JobDB.value("jetl_dst", "SELECT GROUP_CONCAT(CONCAT_WS(':', CODE, DESCRIPTION, QTY) ORDER BY CODE) FROM SALES_XLSX_B_ORDER"));
	}

	@Test
	void loaderFileWithBadRowFailsAndGoesToErrorDirectory() throws Exception {
		File dir = new File(work, "loader-bad");
		File errors = new File(work, "loader-errors");
		dir.mkdirs();
		errors.mkdirs();
		// NOT NULL INT columns, so the row "not a number" cannot be inserted.
		JobDB.exec("jetl_dst", "CREATE TABLE STOCK (CODE INT NOT NULL, QTY INT NOT NULL)");
		// longer than the parser reads ahead (12 MB), so the file is still being read when the row fails
		Files.writeString(new File(dir, "stock.csv").toPath(), "CODE;QTY\n1;5\n2;not a number\n" + "3;5\n".repeat(3000000), StandardCharsets.UTF_8);

		// Commit size 1 commits row 1 before row 2 fails, which is why one row stays afterwards;
		// the failed file goes to the errors folder.
		int loaderId = loader("LOADER BAD", dir.getPath() + "/stock.csv", "FIELD_DELIMITER=;", 1, "STOCK", "FLAT FILE LOADER", null, errors.getPath(), 0, "N", 1);
		assertThrows(Exception.class, () -> runLoader(loaderId, pseq()));

		// The failed file has been put in the error folder under its own name.
		assertTrue(new File(errors, "stock.csv").exists());
		// the failed load leaves no stream open on the file
		for (File fd : new File("/proc/self/fd").listFiles()) {
			assertFalse(fd.getCanonicalPath().endsWith("stock.csv"), fd.getCanonicalPath());
		}
		// rows committed before the bad one stay
		assertEquals("1", JobDB.value("jetl_dst", "SELECT COUNT(*) FROM STOCK"));
	}

	@Test
	void loaderRunForEachTagRowSkipsTheSameRows() throws Exception {
		File dir = new File(work, "loader-tag");
		dir.mkdirs();
		// The first line of each file is a banner line, not data, and must be skipped.
		Files.writeString(new File(dir, "part_a.csv").toPath(), "exported 2024-01-31\n1;a\n", StandardCharsets.UTF_8);
		Files.writeString(new File(dir, "part_b.csv").toPath(), "exported 2024-01-31\n2;b\n", StandardCharsets.UTF_8);
		JobDB.exec("jetl_dst", "CREATE TABLE PARTS (CODE INT, NAME VARCHAR(10))");
		// A tag whose query returns the PART values 'a' and 'b', run on the source connection.
		JobDB.insert("JETL_T_TAG", "TAG_NAME, VALUE, TAG_TYPE_ID, FG_ATV, CONNECTION_ID", "LOADPARTS", "SELECT 'a' PART UNION SELECT 'b'", 2, "S", intMariaSrc);
		// The file name token expands once per tag row, giving part_a.csv and part_b.csv;
		// SKIP_ROWS=1 in the config skips the banner of each, while the loader's own SKIP_ROWS is
		// 0.
		runLoader(loader("LOADER TAG", dir.getPath() + "/part_<<JETL:TAG:LOADPARTS:PART>>.csv", "FIELD_DELIMITER=;<<JETL:SEP>>SKIP_ROWS=1", 0, "PARTS", "FLAT FILE LOADER", null, "", 0, "N", 10), pseq());
		// Both banners were skipped and both data rows loaded, one from each file.
		assertEquals("1:a,2:b", JobDB.value("jetl_dst", "SELECT GROUP_CONCAT(CONCAT_WS(':', CODE, NAME) ORDER BY CODE) FROM PARTS"));
	}

	@Test
	void loaderWithoutItsFileFails() throws Exception {
		// Minimum of 1 file against a mask nothing matches.
		int loaderId = loader("LOADER MISSING", work.getPath() + "/no-such-file_*.csv", "FIELD_DELIMITER=;", 1, "SALES_CSV", "FLAT FILE LOADER", null, "", 1, "N", 10);
		Exception ex = assertThrows(Exception.class, () -> runLoader(loaderId, pseq()));
		// The message states the number of files found (0) and the configured minimum (1).
		assertEquals("There are only 0 file(s) available. Invalid Min Amount [1].", ex.getMessage());
	}

	@Test
	void rebuildIndexRunsCustomSqlOnMariaDB() throws Exception {
		// custom SQL is run as a call
		JobDB.exec("jetl_dst", "CREATE TABLE RI_TEST (ID INT, NAME VARCHAR(50));"
				+ "CREATE PROCEDURE REBUILD_RI_TEST() ALTER TABLE RI_TEST ADD INDEX IDX_RI_NAME (NAME)");
		// DS_QUERY holds a JDBC call escape that runs the procedure created above on the
		// destination.
		int rebuildId = JobDB.insert("JETL_T_REBUILD_INDEX", "REBUILD_INDEX_NAME, DS_QUERY, SCHEMA_NAME, TABLE_NAME, INDEX_NAME, CONNECTION_ID, REBUILD_INDEX_TYPE_ID, FG_ATV",
				"RI", "{call REBUILD_RI_TEST()}", "jetl_dst", "RI_TEST", "IDX_RI_NAME", intMariaDst,
				JobDB.reference("JETL_R_REBUILD_INDEX_TYPE", "REBUILD_INDEX_TYPE_ID", "INDEX"), "S");

		// Arguments: the rebuild id, the connection map, the connection, the job name, eight empty
		// parameters and the logger.
		new JiangETLRebuildIndex(String.valueOf(rebuildId), JobDB.mapConnection(), intMariaDst, "REBUILD", "", "", "", "", "", "", "", "", logger).execute();

		// The index named in the row now exists in the destination schema.
		assertEquals("1", JobDB.value("jetl_dst", "SELECT COUNT(*) FROM INFORMATION_SCHEMA.STATISTICS WHERE TABLE_SCHEMA = 'jetl_dst' AND TABLE_NAME = 'RI_TEST' AND INDEX_NAME = 'IDX_RI_NAME'"));
	}

	@Test
	void alertChecksDependenciesAndSendsTheCommandOfTheOutcome() throws Exception {
		// the SMS gateway of URL_SMS, on loopback
		List<String> messages = new CopyOnWriteArrayList<String>();
		// Port 0 asks the system for a free port, read back later through getAddress().
		HttpServer gateway = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		gateway.createContext("/sms", exchange -> {
			// The body arrives URL-encoded, so it is decoded before recording; the list is a
			// CopyOnWriteArrayList because the handler runs on the server's thread while the test
			// reads it.
			messages.add(URLDecoder.decode(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), StandardCharsets.UTF_8));
			// Length -1 tells HttpServer the response has no body.
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		gateway.start();
		try {
			// Removes any URL_SMS row first so this test's URL is the only one.
			JobDB.exec("bdjetl", "DELETE FROM JETL_U_CONFIG WHERE SHDESC = 'URL_SMS'");
			JobDB.insert("JETL_U_CONFIG", "SHDESC, VALUE", "URL_SMS", "http://127.0.0.1:" + gateway.getAddress().getPort() + "/sms");
			int smsType = JobDB.reference("JETL_R_SMS_TYPE", "SMS_TYPE_ID", "TEXT");
			int smsOk = JobDB.insert("JETL_T_SMS", "SMS_NAME, MESSAGE, RECIPIENT, SMS_TYPE_ID, FG_ATV", "SMS OK", "loads done", "5511999990000", smsType, "S");
			int smsFail = JobDB.insert("JETL_T_SMS", "SMS_NAME, MESSAGE, RECIPIENT, SMS_TYPE_ID, FG_ATV", "SMS FAIL", "loads missing", "5511999990001", smsType, "S");
			// Both dependency jobs are inactive (FG_ATV 'N'), so they exist only to be checked.
			int ran = JobDB.insert("JETL_T_JOB", "JOB_NAME, JOB_TYPE_ID, FG_ATV", "DEPENDENCY RAN", JobDB.reference("JETL_R_JOB_TYPE", "JOB_TYPE_ID", "SQL"), "N");
			int notRan = JobDB.insert("JETL_T_JOB", "JOB_NAME, JOB_TYPE_ID, FG_ATV", "DEPENDENCY NOT RAN", JobDB.reference("JETL_R_JOB_TYPE", "JOB_TYPE_ID", "SQL"), "N");
			// a successful run of the first dependency a moment ago
			JobDB.insert("JETL_E_JOB_LOG", "JOB_ID, STATUS, FLG_MANUAL, CREATED_BY, FG_ATV, MESSAGE, MODIFIED_DATE", ran, 3, "S", "JETLADM", "S", "OK", new Timestamp(System.currentTimeMillis()));

			// The only dependency has a recent log row, so the alert succeeds and sends the
			// success SMS once.
			new JiangETLAlert(String.valueOf(alert("ALERT OK", smsOk, smsFail, ran)), JobDB.mapConnection(), 0, "ALERT OK", "", "", "", "", "", "", "", "", logger, today(), 0).execute();
			assertEquals(1, messages.size(), messages.toString());
			assertTrue(messages.get(0).contains("5511999990000") && messages.get(0).contains("loads done"), messages.toString());

			// Adds the dependency that has no log row, so this alert fails.
			JiangETLAlert cnAlert = new JiangETLAlert(String.valueOf(alert("ALERT FAIL", smsOk, smsFail, ran, notRan)), JobDB.mapConnection(), 0, "ALERT FAIL", "", "", "", "", "", "", "", "", logger, today(), 0);
			Exception ex = assertThrows(Exception.class, cnAlert::execute);
			// The message names the job that did not run.
			assertEquals("The Job(s) DEPENDENCY NOT RAN was not executed.", ex.getMessage());
			// The failure SMS is still sent before the exception, making the second message.
			assertEquals(2, messages.size(), messages.toString());
			assertTrue(messages.get(1).contains("5511999990001") && messages.get(1).contains("loads missing"), messages.toString());
		} finally {
			gateway.stop(0);
		}
	}

	/**
	 * Today as dd/MM/yyyy, passed to JiangETLAlert as its date.
	 */
	static String today() {
		return new SimpleDateFormat("dd/MM/yyyy").format(new java.util.Date());
	}

	/**
	 * Writes an active SMS alert on connection 0 with the two SMS ids as outcome commands,
	 * RESEND_FAIL_AMOUNT 1 and LAST_MINUTES 10, then one dependency row per job id (stored as a
	 * string). Returns the alert id.
	 */
	static int alert(String name, int commandSuccess, int commandFail, int... dependencies) throws Exception {
		int alertId = JobDB.insert("JETL_T_ALERT", "ALERT_NAME, FG_ATV, CONNECTION_ID, COMMAND_SUCCESS, COMMAND_FAIL, RESEND_FAIL_AMOUNT, LAST_MINUTES, ALERT_TYPE_ID",
				name, "S", 0, commandSuccess, commandFail, 1, 10, JobDB.reference("JETL_R_ALERT_TYPE", "ALERT_TYPE_ID", "SMS"));
		for (int dependency : dependencies) {
			JobDB.insert("JETL_L_ALERT_DEPENDENCY", "ALERT_ID, JOB_ID_DEPENDENCY", alertId, String.valueOf(dependency));
		}
		return alertId;
	}
}
