/*
 * Calls each reference-list servlet of the web API as admin and checks that it returns seeded
 * rows, and also checks the command and VM-settings lookups by job type. Each test logs in on its
 * own, and the program is stopped after all of them have run.
 */
package com.alnora.etl.servlet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

/** The reference lists of the web API, each read from its seeded table. */
class ReferenceListTest {

	/**
	 * Stops the program once every test has run.
	 */
	@AfterAll
	static void stopServer() throws Exception {
		JetlWeb.stop();
	}

	@Test
	void referenceLists() throws Exception {
		JetlWeb web = JetlWeb.admin();
		// Each pair gives the servlet prefix, which is called with "GetAll", and the id field its
		// rows carry; lockReason and reasonLock both expect reasonLockID.
		String[][] lists = { { "alertType", "alertTypeID" }, { "company", "companyID" }, { "companySector", "companySectorID" },
				{ "connectionGroup", "connectionGroupID" }, { "connectionType", "connectionTypeID" },
				{ "dataClassificationPrivacy", "dataClassificationPrivacyID" }, { "dataFlowType", "dataFlowTypeID" },
				{ "dataLakeZoneType", "dataLakeZoneTypeID" }, { "dataModelObjectType", "dataModelObjectTypeID" },
				{ "dataModelScheduleType", "dataModelScheduleTypeID" }, { "deployType", "deployTypeID" }, { "encoding", "encodingID" },
				{ "encryptType", "encryptTypeID" }, { "exclusionType", "exclusionTypeID" }, { "gitType", "gitTypeID" },
				{ "importance", "importanceID" }, { "incidentObjectType", "incidentObjectTypeID" }, { "incidentServer", "incidentServerID" },
				{ "incidentSource", "incidentSourceID" }, { "incidentType", "incidentTypeID" }, { "jobType", "jobTypeID" },
				{ "loaderType", "loaderTypeID" }, { "lockReason", "reasonLockID" }, { "msTeamsType", "msTeamsTypeID" },
				{ "mailType", "mailTypeID" }, { "osCommandType", "osCommandTypeID" }, { "objectType", "objectTypeID" },
				{ "permission", "permissionID" }, { "reasonLock", "reasonLockID" }, { "rebuildIndexType", "rebuildIndexTypeID" },
				{ "smsType", "smsTypeID" }, { "sharePointType", "sharePointTypeID" }, { "sqoopCompressionCodec", "sqoopCompressionCodecID" },
				{ "sqoopTypeFile", "sqoopTypeFileID" }, { "tableauType", "tableauTypeID" }, { "tagType", "tagTypeID" },
				{ "whatsAppType", "whatsAppTypeID" } };
		for (String[] list : lists) {
			JsonArray rows = web.post(list[0] + "GetAll", "{}").getAsJsonArray();
			assertTrue(rows.size() > 0, list[0]);
			JsonObject row = rows.get(0).getAsJsonObject();
			// Only the first row is checked, for a positive id and a non-empty shdesc.
			assertTrue(row.get(list[1]).getAsInt() > 0 && !row.get("shdesc").getAsString().isEmpty(), list[0] + " " + row);
		}
	}

	@Test
	void commandByJobType() throws Exception {
		JetlWeb web = JetlWeb.admin();
		// The nanoTime suffix, cut to at most six digits, keeps the name apart from earlier runs.
		String name = "cmdetl" + System.nanoTime() % 1000000;
		web.post("etlSave", "{\"etlID\": 0, \"etlName\": \"" + name + "\", \"sourceConnectionID\": 0, \"destinyConnectionID\": 0, \"dsQuery\": \"SELECT 1\", \"destinyTable\": \"T1\","
				+ " \"exclusionTypeID\": 0, \"dsQueryExclusion\": \"\", \"threadAmount\": 1, \"commitSize\": 1, \"destinyColumns\": \"\", \"encryptColumn\": \"\", \"encryptTypeID\": 0}");
		// The ETL saved just above must appear among the commands listed for job type ETL.
		assertTrue(web.text("commandGetByJobType", "{\"jobType\": \"ETL\"}").contains(name));
	}

	@Test
	void jvmSettingsByJobType() throws Exception {
		// Only the first entry is checked; for ETL its shdesc is JOB_ETL_VM_ARGS.
		JsonObject settings = JetlWeb.admin().post("jvmSettingsGetByJobType", "{\"jobType\": \"ETL\"}").getAsJsonArray().get(0).getAsJsonObject();
		assertEquals("JOB_ETL_VM_ARGS", settings.get("shdesc").getAsString());
	}
}
