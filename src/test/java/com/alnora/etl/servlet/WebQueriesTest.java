/*
 * Exercises four groups of web API calls through one JetlWeb session, which comes from
 * JetlWeb.admin() before any test runs; JetlWeb.stop() runs after all of them. Each test first
 * writes its own data, either by SQL or through a save call. It then reads that data back through
 * the matching query calls and checks the reply. Names and paths end in System.nanoTime() %
 * 1000000, a number from 0 to 999999, so each run looks for rows of its own.
 */
package com.alnora.etl.servlet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.time.LocalDate;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

/** System monitor, advanced search, licence and server settings of the web API. */
class WebQueriesTest {

	@AfterAll
	static void stopServer() throws Exception {
		JetlWeb.stop();
	}

	static JetlWeb web;

	@BeforeAll
	static void login() throws Exception {
		web = JetlWeb.admin();
	}

	@Test
	void systemMonitor() throws Exception {
		String fs = "/fs" + System.nanoTime() % 1000000;
		// The INSERT ... SELECT looks up the type id by SHDESC. If no FILESYSTEM_STATISTICS type
		// row exists, nothing is inserted and the checks below fail. The statistics value is a set
		// of fields joined by ||, and its first field is the path that systemMonitorGetAvailableFS
		// must then list.
		JetlWeb.sql("INSERT INTO JETL_T_SYSTEM_MONITOR (COLLECT_DATE, SYSTEM_MONITOR_TYPE_ID, SYSTEM_MONITOR_STATISTICS, CREATED_BY, CREATED_DATE, MODIFIED_BY, MODIFIED_DATE) "
				+ "SELECT NOW(), SYSTEM_MONITOR_TYPE_ID, ?, 'JETL', NOW(), 'JETL', NOW() FROM JETL_R_SYSTEM_MONITOR_TYPE WHERE SHDESC = 'FILESYSTEM_STATISTICS'", fs + "||JETL||100||JETL||40");
		String type = "\"systemMonitorType\": \"FILESYSTEM_STATISTICS\", \"systemMonitorValue\": \"" + fs + "\"";
		// The dates it is compared with are written by the database's NOW(), so the test JVM and
		// the database must agree on today's date.
		String today = LocalDate.now().toString();
		assertTrue(web.text("systemMonitorGetAvailableFS", "{" + type + "}").contains(fs));
		assertTrue(web.text("systemMonitorGetAvailableDates", "{" + type + "}").contains(today));
		JsonArray byType = web.post("systemMonitorGetBySystemMonitorType", "{" + type + ", \"collectDate\": \"" + today + "\"}").getAsJsonArray();
		assertEquals(fs + "||JETL||100||JETL||40", byType.get(0).getAsJsonObject().get("systemMonitorStatistics").getAsString());
		String statistics = web.text("systemMonitorGetBySystemMonitorStatistics", "{" + type + ", \"collectDate\": \"" + today + "\"}");
		assertTrue(statistics.contains(fs + "||JETL||100||JETL||40"), statistics);
	}

	@Test
	void advancedSearch() throws Exception {
		String name = "search" + System.nanoTime() % 1000000;
		web.post("tagSave", "{\"tagID\": 0, \"tagName\": \"" + name + "\", \"tagTypeID\": 1, \"tagValue\": \"v\", \"tagFgAtv\": \"S\", \"tagConnectionID\": 0}");
		// objectType is a JSON array sent as a string: the server receives the text ["TAG","JOB"],
		// which needs the triple backslashes in Java.
		JsonArray found = web.post("advancedSearchGetByFilter", "{\"objectName\": \"" + name + "\", \"objectType\": \"[\\\"TAG\\\",\\\"JOB\\\"]\"}").getAsJsonArray();
		assertEquals(1, found.size(), found.toString());
		assertEquals("TAG", found.get(0).getAsJsonObject().get("objectType").getAsString());
	}

	@Test
	void license() throws Exception {
		// licenseID 0 saves a new row, and the reply must carry its new positive id even for the
		// key not-a-key.
		JsonObject saved = web.post("licenseSave", "{\"licenseID\": 0, \"licenseKey\": \"not-a-key\"}").getAsJsonObject();
		int id = saved.get("licenseID").getAsInt();
		assertTrue(id > 0, saved.toString());
		assertTrue(web.text("licenseSave", "{\"licenseID\": " + id + ", \"licenseKey\": \"x\"}").contains("You cannot update the license."));
		JsonObject read = web.post("licenseGetByFilter", "{\"licenseID\": " + id + "}").getAsJsonArray().get(0).getAsJsonObject();
		assertEquals(50, read.get("maxJobsActive").getAsInt(), read.toString());
		assertTrue(read.get("expirationDate").getAsString().startsWith("1900-12-01"), read.toString());
		web.post("licenseDelete", "{\"licenseID\": " + id + "}");
		assertEquals(0, web.post("licenseGetByFilter", "{\"licenseID\": " + id + "}").getAsJsonArray().size());
	}

	@Test
	void serverSettings() throws Exception {
		JsonObject setting = web.post("serverSettingsGetByFilter", "{\"serverSettingsShdesc\": \"WARNING_DAYS_BEFORE_LOGIN_EXPIRE\"}").getAsJsonArray().get(0).getAsJsonObject();
		// The setting is read as a string and raised by one, so 7 becomes 8 and the saved value
		// differs from the stored one. parseInt throws if the setting is not an integer.
		String value = String.valueOf(Integer.parseInt(setting.get("value").getAsString()) + 1);
		web.post("serverSettingsSave", "{\"serverSettings\": [{\"serverSettingsConfigID\": " + setting.get("configID").getAsInt()
				+ ", \"serverSettingsShdesc\": \"WARNING_DAYS_BEFORE_LOGIN_EXPIRE\", \"serverSettingsDescription\": \"d\", \"serverSettingsValue\": \"" + value + "\"}]}");
		JsonObject changed = web.post("serverSettingsGetByFilter", "{\"serverSettingsShdesc\": \"WARNING_DAYS_BEFORE_LOGIN_EXPIRE\"}").getAsJsonArray().get(0).getAsJsonObject();
		assertEquals(value, changed.get("value").getAsString());
		// This asks for the history of the same configID, at most 10 rows, and expects the save
		// above to have left at least one.
		JsonArray history = web.post("serverSettingsGetModificationHistory", "{\"configID\": " + setting.get("configID").getAsInt() + ", \"maxRows\": 10}").getAsJsonArray();
		assertTrue(history.size() > 0);
	}
}
