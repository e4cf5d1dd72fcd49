/*
 * Checks that the web API refuses saves and reads to users who lack the needed permission, and
 * refuses a save on a job that another user has locked, leaving the stored data as it was. user()
 * creates each test's user through the admin session, and that user then logs in with the fixed
 * password "pw".
 */
package com.alnora.etl.servlet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

/** Saves that the web API refuses: for lack of permission, and on an object another user locked. */
class RefusalTest {

	/**
	 * Stops the program once every test has run.
	 */
	@AfterAll
	static void stopServer() throws Exception {
		JetlWeb.stop();
	}

	/** A new user of a new profile holding the given permission ids. */
	static String user(JetlWeb admin, String permissions) throws Exception {
		// One name serves as both the profile name and the login; an empty permissions string
		// gives a profile with no permissions.
		String name = "u" + System.nanoTime() % 1000000;
		int profileID = admin.post("profileSave", "{\"profileID\": 0, \"profileName\": \"" + name + "\", \"profilePermission\": [" + permissions + "]}")
				.getAsJsonObject().get("profileID").getAsInt();
		// Every user gets the password "pw", which the tests log in with.
		admin.post("userSave", "{\"userID\": 0, \"userLogin\": \"" + name + "\", \"userFullName\": \"U\", \"userFgAtv\": \"S\", \"userPasswordChanged\": \"true\","
				+ " \"userPassword\": \"pw\", \"userProfileID\": " + profileID + ", \"userIntervalDaysToExpire\": 0, \"userLoginOffline\": \"Y\"}");
		return name;
	}

	@Test
	void saveWithoutPermission() throws Exception {
		JetlWeb admin = JetlWeb.admin();
		JetlWeb reader = JetlWeb.login(user(admin, ""), "pw");
		// Both saves answer with a JSON object whose message is "Access Denied".
		assertEquals("Access Denied", reader.post("tagSave", "{\"tagID\": 0, \"tagName\": \"denied\", \"tagTypeID\": 1, \"tagValue\": \"v\", \"tagFgAtv\": \"S\", \"tagConnectionID\": 0}").getAsJsonObject().get("message").getAsString());
		assertEquals("Access Denied", reader.post("loaderSave", "{\"loaderID\": 0, \"loaderName\": \"denied\"}").getAsJsonObject().get("message").getAsString());
	}

	@Test
	void serverSettingsSaveWithTagRightOnly() throws Exception {
		JetlWeb admin = JetlWeb.admin();
		// SAVE_TAG (153) and SAVE_WARNING_DAYS_BEFORE_LOGIN_EXPIRE (157), without SAVE_PREFERENCES (115)
		JetlWeb tagger = JetlWeb.login(user(admin, "{\"profilePermissionID\": 153}, {\"profilePermissionID\": 157}"), "pw");
		String filter = "{\"serverSettingsShdesc\": \"WARNING_DAYS_BEFORE_LOGIN_EXPIRE\"}";
		JsonObject setting = admin.post("serverSettingsGetByFilter", filter).getAsJsonArray().get(0).getAsJsonObject();
		// Tries to raise the stored number by one, so a save that went through would show up as a
		// changed value.
		String saved = tagger.text("serverSettingsSave", "{\"serverSettings\": [{\"serverSettingsConfigID\": " + setting.get("configID").getAsInt()
				+ ", \"serverSettingsShdesc\": \"WARNING_DAYS_BEFORE_LOGIN_EXPIRE\", \"serverSettingsDescription\": \"d\", \"serverSettingsValue\": \"" + (setting.get("value").getAsInt() + 1) + "\"}]}");
		assertTrue(saved.contains("Access Denied"), saved);
		// The value read back after the refused save must equal the value read before it.
		assertEquals(setting.get("value").getAsString(), admin.post("serverSettingsGetByFilter", filter).getAsJsonArray().get(0).getAsJsonObject().get("value").getAsString());
	}

	@Test
	void serverSettingsHistoryWithoutPreferencesRight() throws Exception {
		JetlWeb reader = JetlWeb.login(user(JetlWeb.admin(), ""), "pw");
		// This servlet answers with the bare text "Access Denied", not a JSON object.
		assertEquals("Access Denied", reader.text("serverSettingsGetModificationHistory", "{\"configID\": 1, \"maxRows\": 10}"));
	}

	@Test
	void saveOfObjectLockedByAnotherUser() throws Exception {
		JetlWeb admin = JetlWeb.admin();
		String name = "locked" + System.nanoTime() % 1000000;
		// The job comes from the EntityCrudTest.JOB template, with id 0 so that a new job is
		// created.
		int jobID = admin.post("jobSave", EntityCrudTest.JOB.replace("#ID#", "0").replace("#NAME#", name)).getAsJsonObject().get("jobID").getAsInt();
		String other = user(admin, "");
		// The lock is taken in the other user's session, not the admin's.
		JetlWeb.login(other, "pw").post("lockAdd", "{\"objectType\": \"JOB\", \"objectID\": " + jobID + ", \"reasonLockID\": 1, \"descriptionLock\": \"in review\"}");
		String message = admin.post("jobSave", EntityCrudTest.JOB.replace("#ID#", String.valueOf(jobID)).replace("#NAME#", name + "x")).getAsJsonObject().get("message").getAsString();
		// The refusal message names the locking user's login followed by "||JETL||".
		assertTrue(message.contains(other + "||JETL||"), message);
		// The rename must not have been stored, so the job keeps its first name.
		assertEquals(name, admin.post("jobGetByFilter", "{\"jobID\": " + jobID + "}").getAsJsonArray().get(0).getAsJsonObject().get("jobName").getAsString());
	}
}
