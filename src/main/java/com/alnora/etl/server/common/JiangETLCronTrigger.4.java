/*
 * Builds Quartz job configurations from the job tables in the database and follows job
 * dependencies in both directions. Each call runs one of three queries: all active jobs, one job,
 * or one job together with the jobs that depend on it. It reads every job's dependency rows, then
 * closes its connection before working through the jobs. The caller's mapJobUpdated map carries a
 * status string per job id across the recursive calls, and it both stops repeat work and caps
 * loops. mapJobGroup is filled under a lock on this, while mapJobKey and mapJobKeepRunningRefresh
 * are only read here and decide which jobs are recursed into and which are passed to configuraJob.
 */
package com.alnora.etl.server.common;

import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.Logger;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import org.quartz.CronExpression;
import org.quartz.JobKey;

public class JiangETLCronTrigger {

	static public boolean blnInRefresh = false;
	
	boolean blnAutoScheduleAfterRefresh = true;
	
	Logger logger = new Logger();

	volatile HashMap<String, JobKey> mapJobKey = new HashMap<String, JobKey>();
	
	volatile HashMap<String, String> mapJobKeepRunningRefresh = new HashMap<String, String>();
	
	/**
	 * Maps group id to group description; entries are added once and never overwritten, always
	 * inside synchronized (this).
	 */
	volatile HashMap<String, String> mapJobGroup = new HashMap<String, String>();
	
	HashMap<String, String> mapConnection;
	
	JiangUtils jUtils;
		
		

     /**
      * Fills and returns mapJobUpdated, whose values move from absent to "OK" (or "OK||n" on
      * revisits) to "ATUALIZADO" and then "ATUALIZADO_DEPENDENCIAS". An empty strJobId means all
      * active jobs. strDataReferencia, strNomeUsuarioDispara and mapJobUpdated must be non-null
      * because equals and get are called on them directly.
      */
     public HashMap<String,String> readScheduleConfig(String strJobId, boolean blnManual, boolean blnManualInicial, boolean blnLiberarCondicao, String strDataReferencia, HashMap<String,String> mapJobUpdated, boolean blnAtualizaConfig, int intEscalonaJobDepente, int intTermina_Continua_Depende, String strJobGroup, String strNomeUsuarioDispara, boolean bBrJobAlterado) throws Exception {
         Connection connSQL = null;
         LinkedHashMap<String,HashMap<String,String>> mapJobParameter = null;
         HashMap<String,ArrayList<String>> mapJobCondition = null;
         String strSQL;
         // Becomes true once the loop reaches the requested job's key and stays true for the keys
         // after it.
         boolean blnJobAtual = false;
         try {
             logger.info("JobId - " + strJobId);
             logger.info("JobDependencies - " + String.valueOf(blnManual));
             logger.info("firstJobManual - " + String.valueOf(blnManualInicial));			
             mapJobParameter = new LinkedHashMap<String,HashMap<String,String>>();
             mapJobCondition = new HashMap<String,ArrayList<String>>();
             Statement stmConexao;
             ResultSet rsConexao;
             String strJobGroup_P = "";
             // Quotes escaped so the job id can only be used as a literal in the queries below
             String strJobIdSql = strJobId.replace("'", "''");
             try {
                 connSQL = jUtils.getConnection(0, mapConnection, JiangETLMultiServer.strHomeDir, Integer.MIN_VALUE);
                 // Only SELECT statements run on this connection, so nothing is ever committed.
                 connSQL.setAutoCommit(false);
                 stmConexao = connSQL.createStatement();

                 if (!strJobId.equals("") && (strJobGroup == null || strJobGroup.equals(""))) {
                     strSQL = "SELECT A.JOB_ID, A.JOB_NAME, A.JOB_GROUP_ID, B.SHDESC JOB_GROUP" +
                         " FROM JETL_T_JOB A" +
                         " INNER JOIN JETL_R_JOB_GROUP B ON A.JOB_GROUP_ID = B.JOB_GROUP_ID" +
                         " WHERE A.FG_ATV = 'S'" + 
                         " AND A.JOB_ID = '" + strJobIdSql + "'";
						
                     Statement stmConexao2 = connSQL.createStatement();
                     ResultSet rsConexao2 = stmConexao2.executeQuery(strSQL);
                     if (rsConexao2.next()) {
                         strJobGroup_P = rsConexao2.getString("JOB_GROUP");
                         synchronized (this) {
                             if (!mapJobGroup.containsKey(rsConexao2.getString("JOB_GROUP_ID"))) {
                                 mapJobGroup.put(rsConexao2.getString("JOB_GROUP_ID"), rsConexao2.getString("JOB_GROUP"));
                             }
                         }
                     }
                     rsConexao2.close();
                     stmConexao2.close();
                     rsConexao2 = null;
                     stmConexao2 = null;
                 }
                 else {
                     strJobGroup_P = strJobGroup;
                 }					
                 if (strJobId.equals("")) {
                     strSQL = "SELECT " +
                         " A.JOB_ID, A.JOB_NAME, A.JOB_GROUP_ID, B.SHDESC JOB_GROUP, C.SHDESC JOB_TYPE, A.SCHEDULE, A.FLG_KEEP_RUNNING_REFRESH, A.FLG_ERROR_EXPECTED, A.JVM_SETTINGS" +
                         " FROM JETL_T_JOB A" +
                         " INNER JOIN JETL_R_JOB_GROUP B ON A.JOB_GROUP_ID = B.JOB_GROUP_ID" +
                         " INNER JOIN JETL_R_JOB_TYPE C ON A.JOB_TYPE_ID = C.JOB_TYPE_ID" +
                         " LEFT OUTER JOIN JETL_T_CONNECTION D ON A.CONNECTION_ID = D.CONNECTION_ID" +
                         " WHERE A.FG_ATV = 'S'" + 
                         " ORDER BY 1";
                 }
                 else if (!strJobId.equals("") && blnManual && (mapJobUpdated.get(strJobId) == null || !mapJobUpdated.get(strJobId).equals("ATUALIZADO_DEPENDENCIAS"))) {
                     // Covers a manual run whose job has not yet been expanded: it returns the job
                     // and every active job that lists it as a dependency. The ORDER BY puts the
                     // job's own row first, so its key is processed first.
                     strSQL = "SELECT" +
                         " A.JOB_ID, A.JOB_NAME, A.JOB_GROUP_ID, B.SHDESC JOB_GROUP, C.SHDESC JOB_TYPE, A.SCHEDULE, A.FLG_KEEP_RUNNING_REFRESH, A.FLG_ERROR_EXPECTED, A.JVM_SETTINGS" +
                         " FROM JETL_T_JOB A" +
                         " INNER JOIN JETL_R_JOB_GROUP B ON A.JOB_GROUP_ID = B.JOB_GROUP_ID" + 
                         " INNER JOIN JETL_R_JOB_TYPE C ON A.JOB_TYPE_ID = C.JOB_TYPE_ID" +
                         " LEFT OUTER JOIN JETL_T_CONNECTION D ON A.CONNECTION_ID = D.CONNECTION_ID" +
                         " WHERE A.FG_ATV = 'S'" +
                         " AND (A.JOB_ID = '" + strJobIdSql + "'" + 
                         " OR (EXISTS (SELECT E.JOB_ID_DEPENDENCY" + 
                         " FROM JETL_L_JOB_DEPENDENCY E" + 
                         " INNER JOIN JETL_T_JOB F ON E.JOB_ID_DEPENDENCY = F.JOB_ID" + 
                         " WHERE E.JOB_ID = A.JOB_ID" +
                         " AND F.JOB_ID = '" + strJobIdSql + "')))" +
                         " ORDER BY (CASE WHEN A.JOB_ID = '" + strJobIdSql + "' THEN '1' ELSE '2' END) ";
                 }
                 else { 
                     // Covers every other case with a specific job id: that job's single row only.
                     strSQL = "SELECT " + 
                         "A.JOB_ID, A.JOB_NAME, A.JOB_GROUP_ID, B.SHDESC JOB_GROUP, C.SHDESC JOB_TYPE, A.SCHEDULE, A.FLG_KEEP_RUNNING_REFRESH, A.FLG_ERROR_EXPECTED, A.JVM_SETTINGS" + 
                         " FROM JETL_T_JOB A" +
                         " INNER JOIN JETL_R_JOB_GROUP B ON A.JOB_GROUP_ID = B.JOB_GROUP_ID" + 
                         " INNER JOIN JETL_R_JOB_TYPE C ON A.JOB_TYPE_ID = C.JOB_TYPE_ID" +
                         " LEFT OUTER JOIN JETL_T_CONNECTION D ON A.CONNECTION_ID = D.CONNECTION_ID" +
                         " WHERE A.FG_ATV = 'S'" + 
                         " AND A.JOB_ID = '" + strJobIdSql + "'";
                 }
                 stmConexao = connSQL.createStatement();
                 rsConexao = stmConexao.executeQuery(strSQL);
					 
                 while (rsConexao.next()) {
                     HashMap<String,String> mapTmp = new HashMap<String,String>();
                     mapTmp.put("JOB_ID", rsConexao.getString("JOB_ID"));
                     mapTmp.put("JOB_NAME", rsConexao.getString("JOB_NAME"));
                     mapTmp.put("JOB_GROUP_ID", rsConexao.getString("JOB_GROUP_ID"));
                     mapTmp.put("JOB_GROUP", rsConexao.getString("JOB_GROUP"));
                     mapTmp.put("JOB_TYPE", rsConexao.getString("JOB_TYPE"));
                     mapTmp.put("SCHEDULE", rsConexao.getString("SCHEDULE"));
                     mapTmp.put("FLG_KEEP_RUNNING_REFRESH", rsConexao.getString("FLG_KEEP_RUNNING_REFRESH"));
                     mapTmp.put("FLG_ERROR_EXPECTED", rsConexao.getString("FLG_ERROR_EXPECTED"));								
                     // A null JVM_SETTINGS becomes "", so configuraJob never gets null for this
                     // value.
                     mapTmp.put("JVM_SETTINGS", rsConexao.getString("JVM_SETTINGS") != null ? rsConexao.getString("JVM_SETTINGS") : "");
                     mapJobParameter.put(rsConexao.getString("JOB_ID"), mapTmp);
                     synchronized (this) {
                         if (!mapJobGroup.containsKey(rsConexao.getString("JOB_GROUP_ID"))) {
                             mapJobGroup.put(rsConexao.getString("JOB_GROUP_ID"), rsConexao.getString("JOB_GROUP"));
                         }
                     }

                     // Runs a second statement for each row while rsConexao is still open, and
                     // reads the job's dependencies.
                     strSQL = "SELECT B.JOB_ID, B.JOB_NAME, A.STATUS, A.CONDITION_TYPE, B.JOB_GROUP_ID" +
                         " FROM JETL_L_JOB_DEPENDENCY A" +
                         " INNER JOIN JETL_T_JOB B ON A.JOB_ID_DEPENDENCY = B.JOB_ID" +
                         " WHERE A.JOB_ID = '" + rsConexao.getString("JOB_ID") + "'";
                     Statement stmConexao2 = connSQL.createStatement();
                     ResultSet rsDependency2 = stmConexao2.executeQuery(strSQL);
                     ArrayList<String> arrJobConditionTmp = new ArrayList<String>();
						
                     while (rsDependency2.next()) {
                         // Each dependency is encoded as id||STATUS||CONDITION_TYPE||group||name.
                         // Later code splits on "\\|\\|" and uses index 0, so an entry starting
                         // "12||" gives dependency id "12".
                         arrJobConditionTmp.add(rsDependency2.getString("JOB_ID") + "||" + rsDependency2.getString("STATUS") + "||" + rsDependency2.getString("CONDITION_TYPE") + "||" + rsDependency2.getString("JOB_GROUP_ID") + "||" + rsDependency2.getString("JOB_NAME"));
                     }
                     rsDependency2.close();
                     rsDependency2 = null;
                     stmConexao2.close();
                     stmConexao2 = null;

                     // Every job gets an entry, even an empty list, so the later
                     // mapJobCondition.get(...).size() calls never hit null for a key of
                     // mapJobParameter.
                     mapJobCondition.put(rsConexao.getString("JOB_ID"), arrJobConditionTmp);
                     if ((arrJobConditionTmp.size() <= 0 && (mapTmp.get("SCHEDULE") == null || mapTmp.get("SCHEDULE").equals("")))								
                         || (blnInRefresh && !blnAutoScheduleAfterRefresh)
                         || (!blnManualInicial && !blnAutoScheduleAfterRefresh)) {

                         // Far-future schedule so the job is registered but does not fire on its own
                         mapTmp.put("SCHEDULE", "0 0 9 9 9 ? 2099");
                     }
                 }
                 rsConexao.close();
                 rsConexao = null;
                 stmConexao.close();
                 stmConexao = null;
             }
             catch (Exception e) {
                 throw e;
             }
             finally {
                 if (connSQL != null) {
                     connSQL.close();
                 }
             }
			
             String strJobNumbers;
             // All database work is finished and the connection is closed at this point. Each
             // recursive call below opens its own connection.
             for (String strJobKey : mapJobParameter.keySet()) {
                 if (strJobId.equals(strJobKey)) {
                     blnJobAtual = true;
                 }
                 // On the first visit a key is marked "OK" and handled in full.
                 if (!mapJobUpdated.containsKey(strJobKey)) {
                     mapJobUpdated.put(strJobKey, "OK");
                 }
                 else {
                     // Skips a key seen before when a specific job was requested that is neither
                     // in mapJobUpdated nor reached yet in this loop.
                     if (!strJobId.equals("") && !mapJobUpdated.containsKey(strJobId) && !blnJobAtual) {
                         continue;
                     }
                     // Counts revisits in the status string: "OK" becomes "OK||1", and "OK||1"
                     // becomes "OK||2". At the 11th revisit the value is "OK||11", which is above
                     // 10, so the job is skipped with a warning and recursion cycles end.
                     if (mapJobUpdated.get(strJobKey).startsWith("OK")) {
                         strJobNumbers = mapJobUpdated.get(strJobKey);
                         String[] strJobQtdLoop = strJobNumbers.split("\\|\\|");

                         int qtdJobLoop = 0;

                         if (strJobQtdLoop.length > 1) {
                             qtdJobLoop = Integer.parseInt(strJobQtdLoop[1]);
                         }
                         else {
                             qtdJobLoop = 0;
                         }

                         qtdJobLoop++;

                         mapJobUpdated.put(strJobKey, "OK||" + String.valueOf(qtdJobLoop));

                         if (qtdJobLoop > 10) {
                             logger.warn("[readScheduleConfig] The Job " + strJobKey + " was not scheduled because is in infinite loop.");
                             continue;
                         }
                     }
                     else if (mapJobUpdated.get(strJobKey).equals("ATUALIZADO")) {
                         mapJobUpdated.put(strJobKey, "ATUALIZADO_DEPENDENCIAS");
                     }
                 }

                 // Keys holding a revisit counter ("OK||n") never expand their dependencies. Only
                 // "OK", "ATUALIZADO" and "ATUALIZADO_DEPENDENCIAS" reach this block.
                 if (!mapJobUpdated.get(strJobKey).startsWith("OK||")) {
                     // Expands dependencies only in a manual call. With no user name, the job must
                     // have dependencies. With a user name, either the key is not the requested
                     // job, or the call is not the initial one and the job has dependencies. At
                     // least one trigger flag or a reference date must also be present.
                     if (((blnManual && strNomeUsuarioDispara.equals("") && mapJobCondition.get(strJobKey).size() > 0) ||
                           (!strNomeUsuarioDispara.equals("") && blnManual && ((!strJobId.equals(strJobKey)) ||
                                                                               (!blnManualInicial && mapJobCondition.get(strJobKey).size() > 0))))
                         && (blnManual || blnManualInicial || blnLiberarCondicao || !strDataReferencia.equals("") || bBrJobAlterado)) {
						
                         for (String strJobConditionKey : mapJobCondition.get(strJobKey)) {
                             // Recurses into a dependency that has no JobKey and has not reached
                             // "ATUALIZADO_DEPENDENCIAS". Outside mode 1, it also recurses into a
                             // dependency never seen before, unless the release or update-config
                             // flags are set.
                             if (!mapJobKey.containsKey(strJobConditionKey.split("\\|\\|")[0]) && (mapJobUpdated.get(strJobConditionKey.split("\\|\\|")[0]) == null || !mapJobUpdated.get(strJobConditionKey.split("\\|\\|")[0]).equals("ATUALIZADO_DEPENDENCIAS")) ||
                                 (intEscalonaJobDepente != 1 && !mapJobUpdated.containsKey(strJobConditionKey.split("\\|\\|")[0]) && !blnLiberarCondicao && !blnAtualizaConfig)) {
                                 // Mode 2 first reads the dependency's group and recurses only
                                 // when its description equals strJobGroup_P. The connection
                                 // variable is reused because the earlier connection is already
                                 // closed.
                                 if (intEscalonaJobDepente == 2) {
                                     try {
                                         connSQL = jUtils.getConnection(0, mapConnection, JiangETLMultiServer.strHomeDir, Integer.MIN_VALUE);
                                         connSQL.setAutoCommit(false);
										 
                                         strSQL = "SELECT A.JOB_ID, A.JOB_NAME, B.SHDESC JOB_GROUP, A.SCHEDULE" +
                                             " FROM JETL_T_JOB A" +
                                             " INNER JOIN JETL_R_JOB_GROUP B ON A.JOB_GROUP_ID = B.JOB_GROUP_ID" +
                                             " WHERE A.FG_ATV = 'S'" + 
                                             " AND A.JOB_ID = '" + strJobConditionKey.split("\\|\\|")[0] + "'";
                                         stmConexao = connSQL.createStatement();
                                         rsConexao = stmConexao.executeQuery(strSQL);
										 
                                         if (rsConexao.next() && rsConexao.getString("JOB_GROUP").equals(strJobGroup_P)) {
                                             // The recursion runs as manual, not initial and not
                                             // releasing, and shares the same map. Its return
                                             // value replaces the local reference.
                                             mapJobUpdated = readScheduleConfig(strJobConditionKey.split("\\|\\|")[0], true, false, false, strDataReferencia, mapJobUpdated, blnAtualizaConfig, intEscalonaJobDepente, intTermina_Continua_Depende, strJobGroup_P, strNomeUsuarioDispara, bBrJobAlterado);
                                         }
                                         rsConexao.close();
                                         stmConexao.close();
                                         rsConexao = null;
                                         stmConexao = null;
                                     } catch (Exception e) {
                                         throw e;
                                     } finally {
                                         if (connSQL != null) {
                                             connSQL.close();
                                         }
                                     }									
                                 } else {
                                     mapJobUpdated = readScheduleConfig(strJobConditionKey.split("\\|\\|")[0], true, false, false, strDataReferencia, mapJobUpdated, blnAtualizaConfig, intEscalonaJobDepente, intTermina_Continua_Depende, strJobGroup_P, strNomeUsuarioDispara, bBrJobAlterado);
                                 }
                             }
                         }
                     }
                 }					
					
                 // Makes no configuraJob call for a job already marked "ATUALIZADO" or
                 // "ATUALIZADO_DEPENDENCIAS". With the release flag set, it skips the job when the
                 // job is expanded, or when it already has a JobKey and is not the initial manual
                 // target.
                 if ((mapJobUpdated.get(strJobKey).equals("ATUALIZADO") || mapJobUpdated.get(strJobKey).equals("ATUALIZADO_DEPENDENCIAS") || blnLiberarCondicao)
                     && (!blnLiberarCondicao || mapJobUpdated.get(strJobKey).equals("ATUALIZADO_DEPENDENCIAS") || (mapJobKey.containsKey(strJobKey) && !(blnManualInicial && strJobId.equals(strJobKey))))) {
	
                 } else {									
                     if (((intEscalonaJobDepente == 1) && (!mapJobKey.containsKey(strJobKey) || (strJobId.equals(strJobKey) && blnManualInicial))) ||
                         ((intEscalonaJobDepente == 2) && (strJobGroup_P.equals(mapJobParameter.get(strJobKey).get("JOB_GROUP")) || (strJobId.equals(strJobKey) && blnManualInicial))) ||
                         (intEscalonaJobDepente == 3) ||
                         (intEscalonaJobDepente == 0)) {
                         if ((mapJobParameter.get(strJobKey).get("SCHEDULE") != null && !mapJobParameter.get(strJobKey).get("SCHEDULE").equals("")) || mapJobCondition.get(strJobKey).size() > 0 || (!strNomeUsuarioDispara.equals("") && strJobId.equals(strJobKey))) {												
                             // A job counts as manual when it is the user-triggered target of a
                             // non-manual call, the initial target, or has neither a schedule nor
                             // dependencies.
                             boolean blnJobManual = (!strNomeUsuarioDispara.equals("") && strJobId.equals(strJobKey) && !blnManual) ||
                                 (blnManualInicial && strJobId.equals(strJobKey)) || (((mapJobParameter.get(strJobKey).get("SCHEDULE") == null || mapJobParameter.get(strJobKey).get("SCHEDULE").equals("")) && mapJobCondition.get(strJobKey).size() <= 0));
                             boolean blnManualInicialTmp = (blnManualInicial && strJobId.equals(strJobKey)) ||
                                 (blnManual && (mapJobParameter.get(strJobKey).get("SCHEDULE") == null || mapJobParameter.get(strJobKey).get("SCHEDULE").equals("")) && mapJobCondition.get(strJobKey).size() <= 0);
                             // The release flag is passed only for the requested job. For example,
                             // with release true, key "7" and strJobId "5", false is passed.
                             boolean blnLiberarCondicaoP = (blnLiberarCondicao && !strJobId.equals(strJobKey)) ? false : blnLiberarCondicao;
							 
                             String strJobReferenceDate = "";
                             CronExpression cronExpression;
                             int dataCron;
                             int currentData;

                             logger.debug("[" + strJobKey + "] before check -> referenceDate: " + strDataReferencia + "; schedule: " + (mapJobParameter.get(strJobKey).get("SCHEDULE") == null ? "null" : mapJobParameter.get(strJobKey).get("SCHEDULE")));

                             // A reference date turns off the cron check. CronExpression throws on
                             // an invalid schedule string, and that exception leaves the method.
                             if (strDataReferencia.equals("") && mapJobParameter.get(strJobKey).get("SCHEDULE") != null && !mapJobParameter.get(strJobKey).get("SCHEDULE").equals("")) {
                                 cronExpression = new CronExpression(mapJobParameter.get(strJobKey).get("SCHEDULE"));
                                 dataCron = Integer.valueOf((new SimpleDateFormat("HHmm")).format(cronExpression.getNextValidTimeAfter(Calendar.getInstance().getTime())));
                                 // Subtracts from the HHmm digits taken as an integer. At 14:05
                                 // this gives 1405 - 10 = 1395, which is not a clock time.
                                 currentData = Integer.valueOf((new SimpleDateFormat("HHmm")).format(Calendar.getInstance().getTime().getTime())) - 10;

                                 logger.debug("[" + strJobKey + "] System.currentTimeMillis: " + (new SimpleDateFormat("dd/MM/yyyy")).format(System.currentTimeMillis()) + "; calendar.getTime: " + (new SimpleDateFormat("dd/MM/yyyy")).format(Calendar.getInstance().getTime()));
                                 logger.debug("[" + strJobKey + "] Next schedule: " + dataCron + "; currentDate: " + currentData + "; jobReferenceDate: " + strJobReferenceDate);
                             } else {
                                 // The reference date is forwarded only to jobs that count as
                                 // manual. Every other job gets "".
                                 strJobReferenceDate = !strDataReferencia.equals("") && blnJobManual ? strDataReferencia : "";
                                 logger.debug("[" + strJobKey + "] jobReferenceDate: " + strJobReferenceDate);
                             }									 

                             // Reduces to: a user name is given, or the job is not in
                             // mapJobKeepRunningRefresh.
                             if (!strNomeUsuarioDispara.equals("") || (strNomeUsuarioDispara.equals("") && !mapJobKeepRunningRefresh.containsKey(strJobKey))) {
                                 try {
                                     // JOB_ID and JOB_GROUP_ID must be numeric strings, or
                                     // parseInt throws NumberFormatException before configuraJob
                                     // runs.
                                     configuraJob(Integer.parseInt(mapJobParameter.get(strJobKey).get("JOB_ID")), 
                                                  mapJobParameter.get(strJobKey).get("JOB_NAME"), 
                                                  Integer.parseInt(mapJobParameter.get(strJobKey).get("JOB_GROUP_ID")), 
                                                  mapJobParameter.get(strJobKey).get("SCHEDULE"), 
                                                  mapJobCondition.get(strJobKey), 
                                                  blnJobManual, 
                                                  blnManualInicialTmp, 
                                                  blnLiberarCondicaoP, 
                                                  strJobReferenceDate, 
                                                  intTermina_Continua_Depende, 
                                                  strNomeUsuarioDispara, 
                                                  intEscalonaJobDepente, 
                                                  mapJobParameter.get(strJobKey).get("FLG_KEEP_RUNNING_REFRESH"), 
                                                  mapJobParameter.get(strJobKey).get("FLG_ERROR_EXPECTED"), 
                                                  mapJobParameter.get(strJobKey).get("JVM_SETTINGS"));
                                 } catch (Exception e) {													
                                     logger.error("Error [readScheduleConfig][" + strJobKey + "] - " + e.toString());
                                     // Rethrowing stops the loop, so later keys stay unprocessed
                                     // and mapJobUpdated is left partly updated.
                                     throw e;
                                 }
                             }
                         }
                         // Set whether or not configuraJob was called, so the job is not
                         // configured again in this traversal.
                         mapJobUpdated.put(strJobKey, "ATUALIZADO");
                     } else {
                         // A job filtered out by mode is promoted only from a plain "OK", and a
                         // revisit counter "OK||n" is left as it is.
                         if (mapJobUpdated.get(strJobKey).equals("OK")) {
                             mapJobUpdated.put(strJobKey, "ATUALIZADO");
                         }
                     }
                 }
					
                 if ((blnManual || blnManualInicial || blnLiberarCondicao || !strDataReferencia.equals("") || bBrJobAlterado) && !strJobId.equals(strJobKey)) {
                     if (blnManual && mapJobUpdated.get(strJobKey).equals("ATUALIZADO") && !mapJobUpdated.get(strJobKey).equals("ATUALIZADO_DEPENDENCIAS")) {
                         mapJobUpdated = readScheduleConfig(strJobKey, true, false, false, strDataReferencia, mapJobUpdated, blnAtualizaConfig, intEscalonaJobDepente, intTermina_Continua_Depende, "", strNomeUsuarioDispara, bBrJobAlterado);
                     }
                 }
             }
		
             // Returns the shared map, which holds the status of every job touched by this call
             // and its recursive calls.
             return mapJobUpdated;
         } catch (Throwable e) {
             throw rethrow$(e);
         }
     }	
		
	
}
