/*
 * Builds fixtures once: an active job, a second active job that depends on the first finishing OK,
 * two log rows of runs of the first job and one upload log row, the rows written straight to the
 * metadata database. The tests then query these through the job servlets: history, log detail,
 * counts, errors, conditions, uploads and enable/disable. pseq, read in the setup, ties the
 * log-detail test to the newest run. Both jobs are deleted before the server stops.
 */
package com.alnora.etl.servlet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

/**
 * The job queries of the web API over a job that ran twice (once OK, then with an error) and a job
 * that depends on it. The runs are fixture rows of JETL_E_JOB_LOG, as a job run writes them.
 */
class JobQueryTest {

	/** Active jobs would count against the job limit of the scheduler's tests. */
	@AfterAll
	static void stopServer() throws Exception {
		// The dependent job goes first; each delete carries the id and the exact name it was saved
		// with.
		web.post("jobDelete", "{\"jobID\": " + dependentID + ", \"jobName\": \"" + jobName + "b\"}");
		web.post("jobDelete", "{\"jobID\": " + jobID + ", \"jobName\": \"" + jobName + "\"}");
		JetlWeb.stop();
	}

	static JetlWeb web;
	static int jobID;
	static String jobName = "qjob" + System.nanoTime() % 1000000;
	static int pseq;
	static int dependentID;

	/**
	 * Turns the shared job template into an active job (fgAtv "S") whose dependency list holds the
	 * given JSON, empty for none, and returns its new id.
	 */
	static int saveJob(String name, String dependency) throws Exception {
		JsonObject job = web.post("jobSave", EntityCrudTest.JOB.replace("#ID#", "0").replace("#NAME#", name).replace("\"fgAtv\": \"N\"", "\"fgAtv\": \"S\"")
				.replace("\"jobDependency\": []", "\"jobDependency\": [" + dependency + "]")).getAsJsonObject();
		return job.get("jobID").getAsInt();
	}

	@BeforeAll
	static void jobs() throws Exception {
		web = JetlWeb.admin();
		jobID = saveJob(jobName, "");
		// The dependent waits on jobID with status 3 and condition OK.
		dependentID = saveJob(jobName + "b", "{\"jobIDDependency\": " + jobID + ", \"status\": 3, \"conditionType\": \"OK\"}");
		String insert = "INSERT INTO JETL_E_JOB_LOG (JOB_ID, STATUS, FG_ATV, FLG_MANUAL, FLG_DEPENDENCY, REFERENCE_DATE, MESSAGE, CREATED_DATE, CREATED_BY, MODIFIED_DATE, MODIFIED_BY) "
				+ "VALUES (?, ?, 'S', 'S', 'N', NOW(), ?, NOW() - INTERVAL ? SECOND, 'admin', NOW() - INTERVAL ? SECOND, 'admin')";
		// First run: status 3, created 50 s ago, modified 40 s ago. The next: status 4, created 30
		// s ago, modified now, so it is the newer one.
		JetlWeb.sql(insert, jobID, 3, "ok", 50, 40);
		JetlWeb.sql(insert, jobID, 4, "failed", 30, 0);
		JetlWeb.sql("INSERT INTO JETL_E_JOB_UPLOAD_LOG (JOB_ID, CREATED_DATE, CREATED_BY, MODIFIED_DATE, MODIFIED_BY, DESCRIPTION_UPLOAD, REASON_UPLOAD_ID) VALUES (?, NOW(), 'admin', NOW(), 'admin', 'first upload', 1)", jobID);
		// The first history row is kept as pseq; executionHistory shows that this is the newest
		// run, the error.
		pseq = web.post("jobGetExecutionHistory", "{\"jobID\": " + jobID + "}").getAsJsonArray().get(0).getAsJsonObject().get("pseq").getAsInt();
	}

	@Test
	void executionHistory() throws Exception {
		JsonArray runs = web.post("jobGetExecutionHistory", "{\"jobID\": " + jobID + ", \"maxRows\": 10}").getAsJsonArray();
		assertEquals(2, runs.size(), runs.toString());
		assertEquals("ERROR", runs.get(0).getAsJsonObject().get("statusDesc").getAsString());
		assertEquals("OK", runs.get(1).getAsJsonObject().get("statusDesc").getAsString());
		// Error run: created 30 s ago and modified now, so 00:00:30.000.
		assertEquals("00:00:30.000", runs.get(0).getAsJsonObject().get("duration").getAsString());
	}

	@Test
	void logDetail() throws Exception {
		// logs/ outlives the database that the test classes recreate: a run of an earlier class may have left a log under this pSeq.
		for (File stale : new File("logs").listFiles((dir, name) -> name.startsWith(pseq + ".log.") || name.startsWith(pseq + "_"))) {
			stale.delete();
		}
		// The log file name is the pseq plus ".log.1"; the servlet must answer its content
		// unchanged.
		Files.writeString(Path.of("logs", pseq + ".log.1"), "line of the run\n");
		JsonObject detail = web.post("jobGetLogDetail", "{\"pseq\": " + pseq + ", \"jobName\": \"" + jobName + "\"}").getAsJsonObject();
		assertEquals("line of the run\n", detail.get("logDetail").getAsString());
	}

	@Test
	void statistics() throws Exception {
		String statistics = web.post("jobGetCountStatistics", "{}").toString();
		// The count after JOBS_ACTIVE||JETL|| must begin with 1 to 9, since this class made two
		// active jobs.
		assertTrue(statistics.matches(".*\"JOBS_ACTIVE\\|\\|JETL\\|\\|[1-9].*"), statistics);
		assertTrue(statistics.contains("USERS_ACTIVE||JETL||"), statistics);
	}

	@Test
	void startedByHour() throws Exception {
		int started = 0;
		for (var hour : web.post("jobGetCountStartedByHour", "{}").getAsJsonArray()) {
			// Each entry is "<hour>||JETL||<count>"; the part after the separator is summed.
			started += Integer.parseInt(hour.getAsString().split("\\|\\|JETL\\|\\|")[1]);
		}
		// The two fixture runs must be counted among the hours.
		assertTrue(started >= 2, String.valueOf(started));
	}

	@Test
	void longerExecution() throws Exception {
		JsonArray longer = web.post("jobGetLongerExecution", "{\"jobID\": " + jobID + "}").getAsJsonArray();
		assertEquals(1, longer.size(), longer.toString());
		assertEquals(jobName, longer.get(0).getAsJsonObject().get("jobName").getAsString());
	}

	@Test
	void withError() throws Exception {
		// The answer is an array of strings whose first entry must begin with 0 and the separator.
		assertTrue(web.post("jobGetWithErrorByAmountDays", "{}").toString().startsWith("[\"0||JETL||"));
		assertTrue(web.post("jobGetWithErrorByErrorType", "{}").toString().contains("||JETL||"));
		// its error run is newer than its OK run and came today; the dependent job has no runs
		JsonArray failing = web.post("jobGetByFilter", "{\"jobName\": \"" + jobName + "\", \"daysWithError\": 0}").getAsJsonArray();
		assertEquals(1, failing.size(), failing.toString());
		assertEquals(jobID, failing.get(0).getAsJsonObject().get("jobID").getAsInt());
	}

	@Test
	void condition() throws Exception {
		JsonArray conditions = web.post("jobGetCondition", "{\"jobName\": \"" + jobName + "b\"}").getAsJsonArray();
		assertEquals(1, conditions.size(), conditions.toString());
		assertEquals(jobName, conditions.get(0).getAsJsonObject().get("jobNameDependency").getAsString());
	}

	@Test
	void uploadHistory() throws Exception {
		JsonArray uploads = web.post("jobGetUploadHistory", "{\"jobName\": \"" + jobName + "\"}").getAsJsonArray();
		assertEquals("first upload", uploads.get(0).getAsJsonObject().get("descriptionUpload").getAsString());
	}

	@Test
	void enableDisable() throws Exception {
		// "N" then "Y" are written and read back through fgAtv, so the job ends active as the
		// setup made it.
		web.post("jobEnableDisable", "{\"jobID\": " + jobID + ", \"jobEnableDisable\": \"N\", \"jobName\": \"" + jobName + "\"}");
		assertEquals("N", web.post("jobGetByFilter", "{\"jobID\": " + jobID + "}").getAsJsonArray().get(0).getAsJsonObject().get("fgAtv").getAsString());
		web.post("jobEnableDisable", "{\"jobID\": " + jobID + ", \"jobEnableDisable\": \"Y\", \"jobName\": \"" + jobName + "\"}");
		assertEquals("Y", web.post("jobGetByFilter", "{\"jobID\": " + jobID + "}").getAsJsonArray().get(0).getAsJsonObject().get("fgAtv").getAsString());
	}
}
