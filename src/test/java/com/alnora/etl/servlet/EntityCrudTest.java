/*
 * Runs save, filter, change, history and delete against each entity group of the web API through
 * one shared admin session, with the server started before the first test and stopped after the
 * last. Each entity test hands crud a JSON template whose #ID# and #NAME# placeholders are filled
 * twice: first with 0 and a fresh name to create, then with the returned id and a second name to
 * change it. An optional Check runs extra calls for that entity while it still exists, before crud
 * deletes it and confirms the filter finds nothing. A few tests go past this cycle to check DDL
 * generation, column reads from a connection, diagram saves and an upload preview.
 */
package com.alnora.etl.servlet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.List;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

/**
 * One test per entity group of the web API, as a logged-in admin: save a new one, find it by
 * filter, save a change, read its modification history, delete it.
 */
class EntityCrudTest {

	/**
	 * Stopping here lets the next test class start its own server from scratch; JetlWeb.stop does
	 * nothing when this class did not start the process itself.
	 */
	@AfterAll
	static void stopServer() throws Exception {
		JetlWeb.stop();
	}

	/**
	 * One logged-in session shared by all tests; its cookie handler keeps the login cookie, so
	 * every later post runs as the admin.
	 */
	static JetlWeb web;

	@BeforeAll
	static void login() throws Exception {
		// admin() starts the server unless the web port already answers, then logs in and fails
		// the class if no positive userID comes back.
		web = JetlWeb.admin();
	}

	/**
	 * Reads the "message" field of an answer; a missing or JSON null field yields "", which the
	 * tests take as success. The answer must be a JSON object, else getAsJsonObject throws.
	 */
	static String message(JsonElement json) {
		JsonElement message = json.getAsJsonObject().get("message");
		return message == null || message.isJsonNull() ? "" : message.getAsString();
	}

	@Test
	void filterOfNonObjectBodyAnswersAnError() throws Exception {
		// A JSON array as the filter body, instead of an object, must be answered with this exact
		// error text rather than a list.
		assertEquals("JETL - Invalid Request Body - 400 - Bad Request", message(web.post("deployGetByFilter", "[]")));
	}

	/**
	 * Posts {"<idKey>": id} to the group's GetByFilter servlet, e.g. {"alertID": 12} to
	 * alertGetByFilter, and expects a JSON array of matches.
	 */
	static JsonArray filter(String entity, String idKey, int id) throws Exception {
		return web.post(entity + "GetByFilter", "{\"" + idKey + "\": " + id + "}").getAsJsonArray();
	}

	/**
	 * Its own functional interface, so the extra checks may throw the checked exceptions of
	 * web.post, which a java.util.function.Consumer could not.
	 */
	interface Check {
		void check(int id) throws Exception;
	}

	static void crud(String entity, String idKey, String body) throws Exception {
		// No extra checks: the empty lambda keeps just the full cycle.
		crud(entity, idKey, body, id -> { });
	}

	/** body holds #ID# and #NAME#, which the save of a new one and the save of a change fill; more runs before the delete. */
	static void crud(String entity, String idKey, String body, Check more) throws Exception {
		// Names get a suffix of nanoTime mod 1000000 (0 to 999999), e.g. "alertA482913", so reruns
		// against the same database are unlikely to meet an older row of the same name.
		String nameA = entity + "A" + System.nanoTime() % 1000000;
		String nameB = entity + "B" + System.nanoTime() % 1000000;
		// Id 0 in the body marks a new entity; the answer is the saved object, whose idKey field
		// carries the id given to it.
		JsonObject saved = web.post(entity + "Save", body.replace("#ID#", "0").replace("#NAME#", nameA)).getAsJsonObject();
		// The answer itself is the assertion message, so a failing save shows what the server
		// returned.
		assertEquals("", message(saved), saved.toString());
		int id = saved.get(idKey).getAsInt();
		assertTrue(id > 0, saved.toString());
		JsonArray found = filter(entity, idKey, id);
		// Filtering by the new id must give exactly one row, and that row must carry nameA.
		assertEquals(1, found.size(), found.toString());
		assertTrue(found.toString().contains(nameA), found.toString());

		// Same template, now with the real id and nameB, so the save changes that row rather than
		// creating a second one.
		JsonObject changed = web.post(entity + "Save", body.replace("#ID#", String.valueOf(id)).replace("#NAME#", nameB)).getAsJsonObject();
		assertEquals("", message(changed), changed.toString());
		assertTrue(filter(entity, idKey, id).toString().contains(nameB));
		// After the change to nameB, the history (up to 10 rows) must still hold the earlier value
		// nameA.
		JsonArray history = web.post(entity + "GetModificationHistory", "{\"" + idKey + "\": " + id + ", \"maxRows\": 10}").getAsJsonArray();
		assertTrue(history.toString().contains(nameA), history.toString());
		// Extra checks run here, while the entity exists under nameB and before the delete removes
		// it.
		more.check(id);

		// a job is deleted by id and name
		JsonElement deleted = web.post(entity + "Delete", "{\"" + idKey + "\": " + id + (entity.equals("job") ? ", \"jobName\": \"" + nameB + "\"" : "") + "}");
		// Some delete servlets answer one object, others an array; wrapping a single object in
		// List.of lets one loop check that each element has an empty message.
		for (JsonElement element : deleted.isJsonArray() ? deleted.getAsJsonArray() : List.of(deleted)) {
			assertEquals("", message(element), deleted.toString());
		}
		// After the delete, the same filter by id must return an empty array.
		assertEquals(0, filter(entity, idKey, id).size());
	}

	@Test
	void alert() throws Exception {
		// alertDependency is an empty list, so the alert is saved with no dependencies.
		crud("alert", "alertID", """
				{"alertID": #ID#, "alertName": "#NAME#", "alertTypeID": 1, "fgAtv": "S", "commandSuccess": 0, "commandFail": 0,
				 "resendFailAmount": 1, "lastMinutes": 10, "alertDependency": []}""");
	}

	@Test
	void browser() throws Exception {
		crud("browser", "browserID", """
				{"browserID": #ID#, "browserName": "#NAME#", "browserConnectionID": 0, "browserPreferences": "", "browserPath": "/usr/bin/chromium",
				 "browserArguments": "--headless", "browserURLBase": "http://localhost/", "browserCommands": "", "browserUncompressAfterTransmission": "N"}""");
	}

	@Test
	void cleanup() throws Exception {
		String cleanup = """
				{"cleanupID": #ID#, "cleanupName": "#NAME#", "cleanupRules": [{"cleanupRuleType": "PURGE", "cleanupRuleFilename": "*.log",
				 "cleanupRuleSourceConnection": 0, "cleanupRuleSourceDirectory": "/tmp/a", "cleanupRuleDestinyConnection": 0, "cleanupRuleDestinyDirectory": "",
				 "cleanupRuleCompression": "N", "cleanupRuleBackupDays": 0, "cleanupRulePurgeDays": 7, "cleanupRuleFgModifiedDate": "S", "cleanupRuleMonthlyFolder": "N"}]}""";
		// The check runs after the change, so the current name is nameB, which begins with
		// "cleanupB".
		crud("cleanup", "cleanupID", cleanup, id -> {
			// a save that fails (the name is too long for its column) leaves the name and the rules as they were
			JsonObject failed = web.post("cleanupSave", cleanup.replace("#ID#", String.valueOf(id)).replace("#NAME#", "x".repeat(300)).replace("*.log", "*.tmp")).getAsJsonObject();
			// A save with the same id, a 300-character name and the rule filename changed to *.tmp
			// must answer with a non-empty message.
			assertTrue(!message(failed).isEmpty(), failed.toString());
			String found = filter("cleanup", "cleanupID", id).toString();
			// The filter answer names the rule file as "filename", not as the request's
			// "cleanupRuleFilename"; "*.log" still being there shows the rule change was not kept
			// either.
			assertTrue(found.contains("\"cleanupName\":\"cleanupB") && found.contains("\"filename\":\"*.log\""), found);
		});
	}

	@Test
	void connection() throws Exception {
		crud("connection", "connectionID", """
				{"connectionID": #ID#, "connectionName": "#NAME#", "connectionURL": "jdbc:mariadb://localhost:3306/x", "connectionUser": "u",
				 "connectionPasswordChanged": "true", "connectionPassword": "p", "connectionFgAtv": "S", "connectionTypeID": 1, "connectionInitialSQL": "",
				 "connectionGroupID": 1, "connectionRetryAttempts": 0, "connectionComments": ""}""");
	}

	@Test
	void dataModelDataFlow() throws Exception {
		// The id field is dataFlowID, not named after the group, so crud is given it explicitly as
		// idKey.
		crud("dataModelDataFlow", "dataFlowID", """
				{"dataFlowID": #ID#, "dataFlowName": "#NAME#", "dataFlowTypeID": 1, "dataFlowDiagramXml": "", "sourceDataFlowID": 0, "physicalModelID": 0}""", id -> {
			// The diagram save takes the dataFlowID with the key physicalModelDiagramXml; its
			// answer is not checked, only the read that follows.
			web.post("dataModelDataFlowDiagramSave", "{\"dataFlowID\": " + id + ", \"physicalModelDiagramXml\": \"<mxGraphModel><root/></mxGraphModel>\"}");
			JsonArray diagram = web.post("dataModelDataFlowDiagramGetByFilter", "{\"dataFlowID\": " + id + "}").getAsJsonArray();
			// The read answers an array; its first row must carry the saved XML back under
			// diagramXml.
			assertEquals("<mxGraphModel><root/></mxGraphModel>", diagram.get(0).getAsJsonObject().get("diagramXml").getAsString());
		});
	}

	@Test
	void dataModelFunctionalDomain() throws Exception {
		// This group keeps its name in a Shdesc field, which #NAME# fills.
		crud("dataModelFunctionalDomain", "dataModelFunctionalDomainID", """
				{"dataModelFunctionalDomainID": #ID#, "dataModelFunctionalDomainShdesc": "#NAME#"}""");
	}

	@Test
	void dataModelGlossaryTerm() throws Exception {
		crud("dataModelGlossaryTerm", "dataModelGlossaryTermID", """
				{"dataModelGlossaryTermID": #ID#, "dataModelGlossaryTermShdesc": "#NAME#", "dataModelGlossaryTermGlossaryComments": "a term"}""");
	}

	@Test
	void dataModelPhysicalEntity() throws Exception {
		String entity = """
				{"physicalEntityID": #ID#, "physicalEntityName": "#NAME#", "connectionID": #CONNECTION#, "physicalEntityDatabase": "bdjetl", "physicalEntitySchema": "",
				 "physicalEntityTableName": "#TABLE#", "physicalEntityPreviousTableName": "", "physicalEntityModel": [],
				 "physicalEntityColumn": [{"physicalEntityColumnName": "ID", "physicalEntityPreviousColumnName": "", "physicalEntityColumnOrder": 1,
				 "physicalEntityColumnDataType": "INT", "physicalEntityColumnNotNull": "Y", "physicalEntityColumnKeyType": "PK"}]}""";
		// #TABLE# is replaced before crud runs and puts #NAME# into the table name, so crud fills
		// both: the first save uses a table such as T_dataModelPhysicalEntityA123456 and the
		// change one starting T_dataModelPhysicalEntityB. Connection 0 serves the plain cycle.
		crud("dataModelPhysicalEntity", "physicalEntityID", entity.replace("#CONNECTION#", "0").replace("#TABLE#", "T_#NAME#"));
		// The DDL and column reads below need a real connection, so they use the id returned here
		// instead of 0.
		int connectionID = SqlEditorTest.metadataConnection(web);
		// The same template, as an unsaved entity (id 0, name e, table T_NEW) on that connection,
		// is sent only for its DDL.
		String ddl = web.post("dataModelPhysicalEntityGetDDL", entity.replace("#ID#", "0").replace("#NAME#", "e").replace("#TABLE#", "T_NEW")
				.replace("#CONNECTION#", String.valueOf(connectionID))).getAsJsonObject().get("ddl").getAsString();
		// One INT column ID, not null and the primary key, must yield this exact text with
		// backquoted names and CRLF line breaks.
		assertEquals("CREATE TABLE `bdjetl`.`T_NEW` (\r\n`ID` INT NOT NULL , \r\n PRIMARY KEY (`ID`) \r\n);", ddl);
		// Reads the columns of table JETL_R_COMPANY in database bdjetl through that connection;
		// COMPANY_ID must be among them.
		JsonObject columns = web.post("dataModelPhysicalEntityGetColumnsFromConnectionByFilter", "{\"connectionID\": " + connectionID
				+ ", \"physicalEntityDatabase\": \"bdjetl\", \"physicalEntitySchema\": \"\", \"physicalEntityTableName\": \"JETL_R_COMPANY\"}").getAsJsonObject();
		assertTrue(columns.get("physicalEntityColumn").toString().contains("\"physicalEntityColumnName\":\"COMPANY_ID\""), columns.toString());
	}

	@Test
	void dataModelPhysicalModel() throws Exception {
		crud("dataModelPhysicalModel", "physicalModelID", """
				{"physicalModelID": #ID#, "physicalModelName": "#NAME#", "physicalModelDiagramXml": ""}""", id -> {
			// This diagram save also sends an empty lstPhysicalEntity list; only the read-back of
			// the XML is checked.
			web.post("dataModelPhysicalModelDiagramSave", "{\"physicalModelID\": " + id + ", \"physicalModelDiagramXml\": \"<mxGraphModel><root/></mxGraphModel>\", \"lstPhysicalEntity\": []}");
			JsonArray diagram = web.post("dataModelPhysicalModelDiagramGetByFilter", "{\"physicalModelID\": " + id + "}").getAsJsonArray();
			assertEquals("<mxGraphModel><root/></mxGraphModel>", diagram.get(0).getAsJsonObject().get("diagramXml").getAsString());
		});
	}

	@Test
	void deploy() throws Exception {
		crud("deploy", "deployID", """
				{"deployID": #ID#, "deployName": "#NAME#", "deployTypeID": 1, "deployConnectionID": 0, "deployLabel": "v1", "deployArtifacts": "", "deploySkipError": "N"}""");
	}

	@Test
	void etl() throws Exception {
		crud("etl", "etlID", """
				{"etlID": #ID#, "etlName": "#NAME#", "sourceConnectionID": 0, "destinyConnectionID": 0, "dsQuery": "SELECT 1", "destinyTable": "T1",
				 "exclusionTypeID": 0, "dsQueryExclusion": "", "threadAmount": 1, "commitSize": 1000, "destinyColumns": "", "encryptColumn": "", "encryptTypeID": 0}""");
	}

	@Test
	void encryptKeyFile() throws Exception {
		crud("encryptKeyFile", "encryptKeyFileID", """
				{"encryptKeyFileID": #ID#, "encryptKeyFileShdesc": "#NAME#", "encryptKeyFilePublicPrivate": "PUBLIC", "encryptKeyFileKeyFile": "/tmp/k.asc",
				 "encryptKeyFileKeyPasswordChanged": "true", "encryptKeyFileKeyPassword": "p"}""");
	}

	@Test
	void export() throws Exception {
		crud("export", "exportID", """
				{"exportID": #ID#, "exportName": "#NAME#", "exportDSQuery": "SELECT 1", "exportFieldDelimiter": ";", "exportFgAtv": "S", "exportDirectory": "/tmp",
				 "exportFilename": "x.csv", "exportCompression": "N", "exportCompressionPassword": "", "exportParameter": "", "exportTypeID": 1,
				 "exportSQLDirectory": "", "exportBackupSQLDirectory": "", "exportErrorSQLDirectory": "", "exportFilenameCompression": "", "exportFieldQualifier": "",
				 "exportTextQualifier": "", "exportFgHeader": "S", "exportEncodingID": 1, "exportRowDelimiter": "", "exportSplitFileSizeMB": 0, "exportEncryptColumns": "",
				 "exportEncryptTypeID": 0, "exportSkipHeaderFieldQualifier": "N", "exportSheetName": "", "exportEncryptKeyFileId": 0}""");
	}

	@Test
	void exportType() throws Exception {
		crud("exportType", "exportTypeID", """
				{"exportTypeID": #ID#, "exportTypeShdesc": "#NAME#", "exportTypeDsQuery": "SELECT 1", "exportTypeConnectionID": 0}""");
	}

	@Test
	void git() throws Exception {
		crud("git", "gitID", """
				{"gitID": #ID#, "gitName": "#NAME#", "gitTypeID": 1, "gitConnectionID": 0, "gitBranchName": "main", "gitTemporaryFolder": "/tmp/g",
				 "gitSearchCommitTitle": "", "gitDestinyFolder": "/tmp/d"}""");
	}

	@Test
	void googleAnalytics() throws Exception {
		crud("googleAnalytics", "googleAnalyticsID", """
				{"googleAnalyticsID": #ID#, "googleAnalyticsName": "#NAME#", "googleAnalyticsConnectionID": 0, "googleAnalyticsIDS": "ga:1",
				 "googleAnalyticsStartDate": "7daysAgo", "googleAnalyticsEndDate": "today", "googleAnalyticsMetrics": "ga:users", "googleAnalyticsDimensions": "ga:date",
				 "googleAnalyticsSort": "", "googleAnalyticsFilters": "", "googleAnalyticsSegments": "", "googleAnalyticsSamplingLevel": "DEFAULT",
				 "googleAnalyticsIncludeEmptyRows": "N", "googleAnalyticsStartIndex": 1, "googleAnalyticsMaxResults": 100, "googleAnalyticsResultsType": "TABLE",
				 "googleAnalyticsResultsDestiny": "T1", "googleAnalyticsDestinyConnectionID": 0, "googleAnalyticsExclusionTypeID": 0, "googleAnalyticsDSQueryExclusion": ""}""");
	}

	@Test
	void incidentDetail() throws Exception {
		// The id field is incidentID and #NAME# goes into incidentTitle.
		crud("incidentDetail", "incidentID", """
				{"incidentID": #ID#, "incidentTitle": "#NAME#", "analysisDate": "2024-01-02", "incidentServerID": 1, "incidentHotCold": "HOT", "incidentGroup": "",
				 "incidentObjectTypeID": 1, "incidentDescription": "d", "incidentTypeID": 1, "incidentAnalysis": "", "incidentAnalysisReturn": "", "linkedSource": "",
				 "incidentSourceID": 1}""");
	}

	/**
	 * Shared job template, saved here with fgAtv "N"; JobQueryTest reuses it and swaps fgAtv and
	 * jobDependency by exact string replace, so those two fragments must keep their spelling and
	 * spacing.
	 */
	static final String JOB = """
			{"jobID": #ID#, "jobName": "#NAME#", "jobGroupID": 1, "jobTypeID": 1, "schedule": "", "retryAttempts": 0, "retryIntervalMinutes": 0,
			 "flgErrorExpected": "N", "connectionID": 0, "dataLakeZoneTypeID": 0, "nodeID": 0, "priority": 1, "importanceID": 1, "command": "echo 1",
			 "jobTimeoutMinutes": 0, "jobTimeoutIdleMinutes": 0, "fgAtv": "N", "parm1": "", "parm2": "", "parm3": "", "parm4": "", "parm5": "", "parm6": "",
			 "parm7": "", "parm8": "", "comments": "", "flgKeepRunningRefresh": "N", "jvmSettings": "", "jobDependency": [],
			 "jobDetail": {"sourceResponsible": "", "sourceAreaResponsible": "", "actuationProcess": "", "filePeriodicity": "", "objectiveAbstract": ""}}""";

	@Test
	void job() throws Exception {
		// The delete for this group also sends jobName, which crud fills with nameB.
		crud("job", "jobID", JOB);
	}

	@Test
	void jobGroup() throws Exception {
		// An empty jobGroupProfile list links no profiles to the group.
		crud("jobGroup", "jobGroupID", """
				{"jobGroupID": #ID#, "jobGroupShdesc": "#NAME#", "jobGroupFlgRestrictedAccess": "N", "jobGroupProfile": []}""");
	}

	@Test
	void loader() throws Exception {
		crud("loader", "loaderID", """
				{"loaderID": #ID#, "loaderName": "#NAME#", "loaderConnectionID": 0, "loaderFilename": "x.csv", "loaderFilenameConfig": "", "loaderFgCreateTable": "N",
				 "loaderCommitSize": 1000, "loaderSkipRows": 0, "loaderExclusionTypeID": 0, "loaderDsQueryExclusion": "", "loaderDestinyTable": "T1",
				 "loaderBackupDirectory": "", "loaderFgPurge": "N", "loaderDirectPath": "N", "loaderUncompressBeforeLoader": "N", "loaderCompressBeforeMove": "N",
				 "loaderErrorDirectory": "", "loaderMinAmountFile": 0, "loaderTypeID": 1, "loaderListFileConnectionID": 0, "loaderEncodingID": 1}""");
	}

	@Test
	void msTeams() throws Exception {
		crud("msTeams", "msTeamsID", """
				{"msTeamsID": #ID#, "msTeamsName": "#NAME#", "msTeamsMessage": "hi", "msTeamsFgAtv": "S", "msTeamsRecipient": "a@b", "msTeamsAttachment": "",
				 "msTeamsConnectionID": 0, "msTeamsTypeID": 1, "msTeamsImportance": "normal"}""");
	}

	@Test
	void mail() throws Exception {
		crud("mail", "mailID", """
				{"mailID": #ID#, "mailName": "#NAME#", "mailMessage": "hi", "mailTypeID": 1, "mailFgAtv": "S", "mailSubject": "s", "mailSender": "a@localhost",
				 "mailRecipient": "b@localhost", "mailSendEmptyMail": "N", "mailAttachment": "", "mailTemplateID": 0, "mailCC": "", "mailBCC": "",
				 "mailEmbeddedImage": "", "mailSendReceive": "SEND", "mailFolder": "", "mailSentDate": "", "mailConnectionID": 0}""");
	}

	@Test
	void mailTemplate() throws Exception {
		crud("mailTemplate", "mailTemplateID", """
				{"mailTemplateID": #ID#, "mailTemplateShdesc": "#NAME#", "mailTemplateHtmlContent": "<p>x</p>", "mailTemplateDescription": "d"}""");
	}

	@Test
	void node() throws Exception {
		crud("node", "nodeID", """
				{"nodeID": #ID#, "nodeShdesc": "#NAME#", "nodeFlgLocal": "S", "nodeConnectionID": 0, "nodeHomeDir": "/tmp"}""");
	}

	@Test
	void osCommand() throws Exception {
		crud("osCommand", "osCommandID", """
				{"osCommandID": #ID#, "osCommandName": "#NAME#", "osCommandTypeID": 1, "osCommandSourceConnectionID": 0, "osCommandSourceObject": "/tmp/a",
				 "osCommandDestinyConnectionID": 0, "osCommandDestinyObject": "/tmp/b"}""");
	}

	@Test
	void profile() throws Exception {
		// The profile is saved with one permission, id 1.
		crud("profile", "profileID", """
				{"profileID": #ID#, "profileName": "#NAME#", "profilePermission": [{"profilePermissionID": 1}]}""");
	}

	@Test
	void rebuildIndex() throws Exception {
		crud("rebuildIndex", "rebuildIndexID", """
				{"rebuildIndexID": #ID#, "rebuildIndexName": "#NAME#", "rebuildIndexDSQuery": "", "rebuildIndexSchemaName": "bdjetl", "rebuildIndexTableName": "T1",
				 "rebuildIndexIndexName": "I1", "rebuildIndexTypeID": 1, "rebuildIndexFgAtv": "S", "rebuildIndexConnectionID": 0}""");
	}

	@Test
	void responsibleArea() throws Exception {
		crud("responsibleArea", "responsibleAreaID", """
				{"responsibleAreaID": #ID#, "responsibleAreaShdesc": "#NAME#", "responsibleAreaResponsibleName": "n", "responsibleAreaEmail": "a@b",
				 "responsibleAreaMobileNumber": "1"}""");
	}

	@Test
	void restAPI() throws Exception {
		crud("restAPI", "restAPIID", """
				{"restAPIID": #ID#, "restAPIName": "#NAME#", "restAPIConnectionID": 0, "restAPIRequestType": "GET", "restAPIRequestEndPoint": "/x",
				 "restAPIRequestHeader": "", "restAPIPathParams": "", "restAPIQueryParams": "", "restAPIBodyParams": "", "restAPIDestinyDirectory": "/tmp",
				 "restAPIFileName": "x.json"}""");
	}

	@Test
	void sms() throws Exception {
		crud("sms", "smsID", """
				{"smsID": #ID#, "smsName": "#NAME#", "smsTypeID": 1, "smsMessage": "hi", "smsRecipient": "123", "smsFgAtv": "S"}""");
	}

	@Test
	void sharePoint() throws Exception {
		crud("sharePoint", "sharePointID", """
				{"sharePointID": #ID#, "sharePointName": "#NAME#", "sharePointTypeID": 1, "sharePointConnectionID": 0, "sharePointListName": "L",
				 "sharePointColumns": "", "sharePointResultsType": "TABLE", "sharePointResultsDestiny": "T1", "sharePointDestinyConnectionID": 0,
				 "sharePointExclusionTypeID": 0, "sharePointDsQueryExclusion": "", "sharePointViewName": "", "sharePointEncodingID": 1, "sharePointFilter": "",
				 "sharePointFlgIncludeAttachmentsLinks": "N"}""");
	}

	@Test
	void sourceSystem() throws Exception {
		crud("sourceSystem", "sourceSystemID", """
				{"sourceSystemID": #ID#, "sourceSystemShdesc": "#NAME#"}""");
	}

	@Test
	void sourceSystemModule() throws Exception {
		crud("sourceSystemModule", "sourceSystemModuleID", """
				{"sourceSystemModuleID": #ID#, "sourceSystemModuleShdesc": "#NAME#", "sourceSystemID": 0, "sourceSystemModuleExternalSourceSystemModuleID": ""}""");
	}

	@Test
	void spark() throws Exception {
		crud("spark", "sparkID", """
				{"sparkID": #ID#, "sparkName": "#NAME#", "connectionID": 0, "sparkMaster": "yarn", "sparkDeployMode": "cluster", "sparkQueueName": "",
				 "sparkExecutorMemory": "1g", "sparkExecutorCores": "1", "sparkTotalExecutorCores": "1", "sparkPrincipal": "", "sparkKeytab": "", "sparkClass": "A",
				 "sparkConf": "", "sparkJars": "", "sparkPyFiles": "", "sparkApplicationJarPython": "a.jar", "sparkApplicationArguments": "", "sparkDSScript": "",
				 "sparkVersion": "3"}""");
	}

	@Test
	void sqoop() throws Exception {
		crud("sqoop", "sqoopID", """
				{"sqoopID": #ID#, "sqoopName": "#NAME#", "sourceConnectionID": 0, "destinyConnectionID": 0, "securityCredentialPath": "", "passwordAlias": "",
				 "dsQuery": "SELECT 1", "sqoopCompressionCodecID": 1, "sqoopTypeFileID": 1, "destinyDatabase": "d", "destinyTable": "t", "splitColumn": "",
				 "flgDeleteTargetDir": "N", "targetDir": "", "replaceNullString": "", "replaceNullNonString": "", "flgSqoopAppend": "N", "dsBoundaryQuery": "",
				 "sqoopOtherParameters": "", "sqoopColumns": "", "flgPartitionedTable": "N", "destinyColumnPartition": "", "stageColumnPartition": "",
				 "hiveCustomSQL": "", "flgInvalidateMetadata": "N", "flgImpalaUseKerberos": "N", "impalaServer": "", "impalaCustomSQL": "", "threadAmount": 1,
				 "flgVerbose": "N", "mapReduceQueueName": "", "sqoopJVMOtherParameters": ""}""");
	}

	@Test
	void tableau() throws Exception {
		crud("tableau", "tableauID", """
				{"tableauID": #ID#, "tableauName": "#NAME#", "tableauConnectionID": 0, "tableauTypeID": 1, "tableauProjectName": "p", "tableauObjectName": "o",
				 "tableauDirectory": "/tmp", "tableauFilename": "x.pdf", "tableauObjectFilter": "", "tableauParentProjectName": "", "tableauPageLayout": "",
				 "tableauPageSize": ""}""");
	}

	@Test
	void tag() throws Exception {
		crud("tag", "tagID", """
				{"tagID": #ID#, "tagName": "#NAME#", "tagTypeID": 1, "tagValue": "v", "tagFgAtv": "S", "tagConnectionID": 0}""");
	}

	@Test
	void tagUploadLooksUpItsName() throws Exception {
		// Suffix as in crud; the tag and the connection take the same name.
		String name = "upload" + System.nanoTime() % 1000000;
		// Creates the tag with id 0 and keeps the id the save returns.
		int tagID = web.post("tagSave", "{\"tagID\": 0, \"tagName\": \"" + name + "\", \"tagTypeID\": 1, \"tagValue\": \"v\", \"tagFgAtv\": \"S\", \"tagConnectionID\": 0}").getAsJsonObject().get("tagID").getAsInt();
		// this same server as the target; a preview writes nothing
		int connectionID = web.post("connectionSave", "{\"connectionID\": 0, \"connectionName\": \"" + name + "\", \"connectionURL\": \"127.0.0.1:" + JetlWeb.CONF.get("porta") + "\", \"connectionUser\": \"admin\","
				+ " \"connectionPasswordChanged\": \"true\", \"connectionPassword\": \"jetladmin\", \"connectionFgAtv\": \"S\", \"connectionTypeID\": 19, \"connectionInitialSQL\": \"\","
				+ " \"connectionGroupID\": 1, \"connectionRetryAttempts\": 0, \"connectionComments\": \"\"}").getAsJsonObject().get("connectionID").getAsInt();
		// Ids go as strings here; uploadPreview "true" asks for the objects that would be
		// uploaded.
		JsonObject result = web.post("objectUpload", "{\"objectID\": \"" + tagID + "\", \"objectType\": \"TAG\", \"connectionID\": \"" + connectionID + "\", \"uploadPreview\": \"true\"}").getAsJsonObject();
		// The preview lists objects under mapUploadObjects, keyed by name, "#JETL_UPLOAD#" and
		// type; the tag must be found there by its name.
		assertTrue(result.has("mapUploadObjects") && result.getAsJsonObject("mapUploadObjects").has(name + "#JETL_UPLOAD#TAG"), result.toString());
	}

	@Test
	void transmission() throws Exception {
		crud("transmission", "transmissionID", """
				{"transmissionID": #ID#, "transmissionName": "#NAME#", "transmissionDescription": "", "transmissionFilename": "*.txt", "transmissionInputOutput": "I",
				 "transmissionConnectionTypeID": 1, "transmissionSourceDirectory": "/tmp/a", "transmissionDestinyDirectory": "/tmp/b", "transmissionParameter": "",
				 "transmissionMinAmountFile": 0, "transmissionBackupDirectory": "", "transmissionMethod": "COPY", "transmissionFgAtv": "S",
				 "transmissionExportTypeID": 0, "transmissionFgPurge": "N", "transmissionSourceConnectionID": 0, "transmissionDestinyConnectionID": 0}""");
	}

	@Test
	void twitter() throws Exception {
		crud("twitter", "twitterID", """
				{"twitterID": #ID#, "twitterName": "#NAME#", "twitterConnectionID": 0, "twitterSearchText": "x", "twitterResultType": "recent",
				 "twitterLanguage": "en", "twitterStartDate": "", "twitterEndDate": "", "twitterGeoLocation": "", "twitterResultsType": "TABLE",
				 "twitterResultsDestiny": "T1", "twitterDestinyConnectionID": 0, "twitterExclusionTypeID": 0, "twitterDsQueryExclusion": ""}""");
	}

	@Test
	void user() throws Exception {
		// #NAME# fills userLogin here, so the login changes from nameA to nameB between the two
		// saves.
		crud("user", "userID", """
				{"userID": #ID#, "userLogin": "#NAME#", "userFullName": "A User", "userFgAtv": "S", "userPasswordChanged": "true", "userPassword": "pw1",
				 "userCompanyID": 0, "userCompanySectorID": 0, "userProfileID": 1, "userIntervalDaysToExpire": 0, "userLoginOffline": "Y"}""");
	}

	@Test
	void webService() throws Exception {
		crud("webService", "webServiceID", """
				{"webServiceID": #ID#, "webServiceName": "#NAME#", "webServiceInitialWSDL": "http://localhost/x?wsdl", "webServiceOperationName": "op",
				 "webServiceOperationContent": "", "webServiceDestinyDirectory": "/tmp", "webServiceFileName": "x.xml", "webServiceConnectionID": 0}""");
	}

	@Test
	void whatsApp() throws Exception {
		crud("whatsApp", "whatsAppID", """
				{"whatsAppID": #ID#, "whatsAppName": "#NAME#", "whatsAppMessage": "hi", "whatsAppFgAtv": "S", "whatsAppRecipient": "123",
				 "whatsAppAttachment": "", "whatsAppNumberGroupCreator": "", "whatsAppConnectionID": 0, "whatsAppTypeID": 1}""");
	}
}
