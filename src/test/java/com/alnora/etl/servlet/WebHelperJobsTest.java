/*
 * Exercises web API helpers as admin: object locks and the lock monitor, the cron and parameter
 * expression simulations, the dependency workflow of jobs and its move to another group, and the
 * row previews of the file loaders. Jobs are built from the EntityCrudTest.JOB template through
 * saveJob(). Names carry a nanoTime suffix so that each run finds only its own rows. All tests
 * share one admin session.
 */
package com.alnora.etl.servlet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Object locks, cron and parameter simulations, the job workflow and the loader file previews of
 * the web API, as a logged-in admin.
 */
class WebHelperJobsTest {

	static JetlWeb web;

	@BeforeAll
	static void login() throws Exception {
		web = JetlWeb.admin();
	}

	/**
	 * Stops the program once every test has run.
	 */
	@AfterAll
	static void stopServer() throws Exception {
		JetlWeb.stop();
	}

	/**
	 * Fills in the template's id and name, then sets the group and dependencies by replacing the
	 * exact texts "jobGroupID": 1 and "jobDependency": []. If the template's text differs, the job
	 * keeps the template's values. An empty dependency string leaves the list empty.
	 */
	static int saveJob(String name, int group, String dependency) throws Exception {
		JsonObject job = web.post("jobSave", EntityCrudTest.JOB.replace("#ID#", "0").replace("#NAME#", name).replace("\"jobGroupID\": 1", "\"jobGroupID\": " + group)
				.replace("\"jobDependency\": []", "\"jobDependency\": [" + dependency + "]")).getAsJsonObject();
		return job.get("jobID").getAsInt();
	}

	static int saveJobGroup(String name) throws Exception {
		return web.post("jobGroupSave", "{\"jobGroupID\": 0, \"jobGroupShdesc\": \"" + name + "\", \"jobGroupFlgRestrictedAccess\": \"N\", \"jobGroupProfile\": []}")
				.getAsJsonObject().get("jobGroupID").getAsInt();
	}

	/**
	 * The object type and reason are sent as JSON arrays encoded in strings; the empty reason
	 * array and the partial description "review" are expected to still find a lock described "in
	 * review".
	 */
	static JsonArray locks(String name) throws Exception {
		return web.post("lockGetByFilter", "{\"objectName\": \"" + name + "\", \"objectType\": \"[\\\"JOB\\\"]\", \"reasonLock\": \"[]\", \"lockDescription\": \"review\"}").getAsJsonArray();
	}

	/** A lock of one's own does not block one's saves; the lock monitor lists it until it is released. */
	@Test
	void lockMonitorAndRelease() throws Exception {
		String name = "lock" + System.nanoTime() % 1000000;
		int jobID = saveJob(name, 1, "");
		web.post("lockAdd", "{\"objectType\": \"JOB\", \"objectID\": " + jobID + ", \"reasonLockID\": 1, \"descriptionLock\": \"in review\"}");
		// The admin renames a job it locked itself, and the save must come back with no message.
		JsonObject saved = web.post("jobSave", EntityCrudTest.JOB.replace("#ID#", String.valueOf(jobID)).replace("#NAME#", name + "x")).getAsJsonObject();
		assertTrue(saved.get("message") == null || saved.get("message").isJsonNull(), saved.toString());

		// The filter holds the old name while the lock reports the new one, so the name filter
		// matches on part of the name.
		JsonArray found = locks(name);
		assertEquals(1, found.size(), found.toString());
		JsonObject lock = found.get(0).getAsJsonObject();
		assertEquals(name + "x", lock.get("objectName").getAsString());
		assertEquals("JOB", lock.get("objectType").getAsString());
		assertEquals("admin", lock.get("createdBy").getAsString());
		// no reason filter at all
		JsonArray anyReason = web.post("lockGetByFilter", "{\"objectName\": \"" + name + "\", \"objectType\": \"[\\\"JOB\\\"]\", \"lockDescription\": \"in review\"}").getAsJsonArray();
		assertEquals(1, anyReason.size(), anyReason.toString());

		// Here objectID is sent as a string.
		web.post("lockDel", "{\"objectType\": \"JOB\", \"objectID\": \"" + jobID + "\"}");
		assertEquals(0, locks(name).size());
	}

	@Test
	void cronExpressionSimulation() throws Exception {
		// The expression fires every day at 12:30:00.
		JsonArray times = web.post("cronExpressionSimulation", "{\"cronExpression\": \"0 30 12 * * ?\"}").getAsJsonArray();
		// The reply has nine entries. Entry 0 is not parsed, and entries 1 to 8 each carry three
		// characters in front of a dd/MM/yyyy HH:mm:ss time.
		assertEquals(9, times.size(), times.toString());
		DateTimeFormatter format = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss");
		LocalDateTime first = LocalDateTime.parse(times.get(1).getAsString().substring(3), format);
		assertEquals("12:30", first.toLocalTime().toString());
		// Entry 8 falls seven days after entry 1, so entries 1 to 8 are consecutive daily runs.
		assertEquals(first.plusDays(7), LocalDateTime.parse(times.get(8).getAsString().substring(3), format));
		// A minute of 61 is out of range, and the reply is empty text.
		assertEquals("", web.text("cronExpressionSimulation", "{\"cronExpression\": \"0 61 * * * ?\"}"));
	}

	@Test
	void parmExpressionSimulation() throws Exception {
		LocalDate today = LocalDate.now();
		// For example, on any day of March, the 1st minus one day is the last day of February, the
		// 28th or 29th.
		LocalDate lastOfPreviousMonth = today.withDayOfMonth(1).minusDays(1);
		DateTimeFormatter format = DateTimeFormatter.ofPattern("dd/MM/yyyy");
		// The reply pairs today's date with the result of the expression, which goes one month
		// back and uses ULTIMO_DIA.
		assertEquals("Reference Date - " + today.format(format) + " => " + lastOfPreviousMonth.format(format),
				web.post("parmExpressionSimulation", "{\"parmType\": \"DATE\", \"parmExpression\": \"{dd/MM/yyyy#MM#-1#ULTIMO_DIA}\"}").getAsString());
	}

	/** Two jobs, the second waiting on the first: their workflow, its changes and its move to another group. */
	@Test
	void workflow() throws Exception {
		String name = "flow" + System.nanoTime() % 1000000;
		// Both jobs go into a fresh group, so the group workflow below holds only these two.
		int source = saveJobGroup(name);
		int first = saveJob(name + "a", source, "");
		// The second job depends on the first, with status 3 and condition OK.
		int second = saveJob(name + "b", source, "{\"jobIDDependency\": " + first + ", \"status\": 3, \"conditionType\": \"OK\"}");

		JsonObject workflow = web.post("jobGetWorkflow", "{\"jobID\": " + first + ", \"jobGroupFlag\": false}").getAsJsonObject();
		// mapJobParameter is keyed by job id; each job lists the jobs it waits on under DEPENDENCY
		// and the jobs waiting on it under DEPENDENT.
		JsonObject jobs = workflow.getAsJsonObject("mapJobWorkflow").getAsJsonObject("mapJobParameter");
		assertEquals(2, jobs.size(), workflow.toString());
		assertTrue(jobs.getAsJsonObject(String.valueOf(second)).getAsJsonObject("DEPENDENCY").has(String.valueOf(first)), workflow.toString());
		assertTrue(jobs.getAsJsonObject(String.valueOf(first)).getAsJsonObject("DEPENDENT").has(String.valueOf(second)), workflow.toString());
		// Asked for by group instead of by job, the workflow must hold the same job ids.
		JsonObject groupWorkflow = web.post("jobGetWorkflow", "{\"jobID\": \"\", \"jobGroupID\": " + source + ", \"jobGroupFlag\": true}").getAsJsonObject();
		assertEquals(jobs.keySet(), groupWorkflow.getAsJsonObject("mapJobWorkflow").getAsJsonObject("mapJobParameter").keySet(), groupWorkflow.toString());

		String changed = "";
		// Polls once a second, for up to 60 s, until the reported workflow changes include the
		// second job.
		for (int i = 0; i < 60 && !changed.contains(name + "b"); i++) {
			Thread.sleep(1000);
			changed = web.text("jobUpdateWorkflow", "{}");
		}
		assertTrue(changed.contains(name + "b"), changed);

		int group = saveJobGroup(name + "m");
		String migrate = "{\"jobID\": " + first + ", \"jobGroupID\": " + group + ", \"sourceJobGroupID\": " + source + ", \"blnPreview\": #PREVIEW#}";
		// The preview lists both jobs that would move and changes nothing; the same request with
		// blnPreview set to false then moves them.
		JsonArray preview = web.post("jobMigrateWorkflow", migrate.replace("#PREVIEW#", "true")).getAsJsonArray();
		assertEquals(2, preview.size(), preview.toString());
		web.post("jobMigrateWorkflow", migrate.replace("#PREVIEW#", "false"));
		// Both jobs end up in the new group, not only the one named in the request.
		for (int jobID : new int[] { first, second }) {
			assertEquals(group, web.post("jobGetByFilter", "{\"jobID\": " + jobID + "}").getAsJsonArray().get(0).getAsJsonObject().get("jobGroupID").getAsInt());
		}
	}

	/**
	 * Asks for a preview of rows 2 to 3 of a file that has a header row, read as UTF-8.
	 */
	static JsonArray simulate(String type, Path file, String config) throws Exception {
		return web.post("loaderGetSimulation", "{\"loaderType\": \"" + type + "\", \"fullFileName\": \"" + file.toAbsolutePath() + "\", \"filenameConfig\": \"" + config
				+ "\", \"fgHeader\": \"S\", \"startDemoData\": 2, \"endDemoData\": 3, \"fileEncoding\": \"UTF-8\"}").getAsJsonArray();
	}

	/** The preview of rows 2 to 3 of a CSV, an XML and a JSON file: the column names, then those rows. */
	@Test
	void loaderSimulation() throws Exception {
		Path dir = Files.createDirectories(Path.of("tmp", "loader" + System.nanoTime() % 1000000));
		// The header comes first, then rows 2 and 3; the value b;2 checks that a delimiter inside
		// a quoted field stays part of the field.
		String expected = "[[\"id\",\"name\"],[\"2\",\"b;2\"],[\"3\",\"c\"]]";
		Path csv = Files.writeString(dir.resolve("rows.csv"), "id;name\n1;a\n2;\"b;2\"\n3;c\n4;d\n");
		// Settings are KEY=value pairs joined by <<JETL:SEP>>, and the escaped quote reaches the
		// loader as the enclosing character.
		assertEquals(expected, simulate("FLAT FILE LOADER", csv, "FIELD_DELIMITER=;<<JETL:SEP>>ENCLOSED_CHARACTER=\\\"").toString());
		Path xml = Files.writeString(dir.resolve("rows.xml"), "<rows><row id=\"1\"><name>a</name></row><row id=\"2\"><name>b;2</name></row><row id=\"3\"><name>c</name></row></rows>");
		// In the XML, id is an attribute and name a child element of each row under ROW_PATH, and
		// both come back as columns.
		assertEquals(expected, simulate("XML LOADER", xml, "ROW_PATH=/rows/row").toString());
		Path json = Files.writeString(dir.resolve("rows.json"), "{\"data\": [{\"id\": 1, \"name\": \"a\"}, {\"id\": 2, \"name\": \"b;2\"}, {\"id\": 3, \"name\": \"c\"}]}");
		// The JSON numbers come back as strings, as they do in the CSV and XML previews.
		assertEquals(expected, simulate("JSON LOADER", json, "ROW_PATH=data").toString());
	}
}
