package com.alnora.etl.dao;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.JiangUtilsV2;
import com.alnora.etl.common.Logger;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.simple.JSONArray;

/**
 * Data access for job records. delete removes jobs one at a time, each in its own transaction, and
 * returns the jobs it handled as a JSON array.
 */
public class JobDAO {
    HashMap<String, String> mapConnection = null;
    /**
     * Lock owner this code treats as itself. A lock held by this user, compared
     * case-insensitively, does not block a delete. It is also the user passed to the schedule
     * updates.
     */
    String strUserName = "JETL";
    Logger logger = new Logger();
    /**
     * Scratch state that every statement in delete overwrites as it runs. job ends up holding the
     * last job touched, and the outer catch reports that job.
     */
    String strCommand;
    long startTime;
    long endTime;
    long elapsed;
    Job job;
    JiangUtils jUtils;

    /**
     * The pattern ends in X, so any Date fields in the JSON carry milliseconds and an ISO zone
     * offset rather than a local-time string.
     */
    Gson gson = new GsonBuilder()
            .setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX")
            .create();

    /**
     * Accepts two input shapes: a batch (arrJobID plus arrJobName) or a single job (jobID plus
     * jobName). Each job's deletes are committed before the next job starts. A lock conflict or
     * failed statement ends the whole batch, but jobs already committed stay deleted. The returned
     * list holds the jobs that finished, plus the failing job with its message.
     */
    public String delete(LinkedHashMap mapJsonObj) {
        ArrayList<Job> lstJobResult = new ArrayList<Job>();
        ArrayList<Integer> arrJobID = new ArrayList<Integer>();
        ArrayList<String> arrJobName = new ArrayList<String>();
        if (mapJsonObj.containsKey("arrJobID")) {
            JSONArray jsonArrayTmp = (JSONArray) mapJsonObj.get("arrJobID");
            for (int i = 0; i < jsonArrayTmp.size(); i++) {
                // json-simple gives whole numbers as Long, so each element is unboxed as long and
                // narrowed to int. A value outside int range wraps, e.g. 4294967297 becomes 1.
                arrJobID.add(Integer.valueOf(Long.valueOf((long) jsonArrayTmp.get(i)).intValue()));
            }

            // Read only in the batch form, so arrJobName must be sent together with arrJobID.
            jsonArrayTmp = (JSONArray) mapJsonObj.get("arrJobName");
            for (int i = 0; i < jsonArrayTmp.size(); i++) {
                arrJobName.add(jsonArrayTmp.get(i).toString());
            }
        } else {
            // The value goes through toString, so jobID may arrive as either a number or a numeric
            // string.
            arrJobID.add(Integer.parseInt(mapJsonObj.get("jobID").toString()));
            arrJobName.add(mapJsonObj.get("jobName").toString());
        }

        // One connection serves every job in the batch and is closed by try-with-resources. Label
        // lookups further down open their own connections.
        try (Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE);) {
            for (int jobCount = 0; jobCount < arrJobID.size(); jobCount++) {
                job = new Job();
                job.setJobID(arrJobID.get(jobCount));
                // Names pair with IDs by position only when both lists have the same length.
                // Otherwise every job gets a blank name, which appears in the lock message and the
                // returned JSON.
                job.setJobName((arrJobName.size() == arrJobID.size()) ? arrJobName.get(jobCount) : "");
                // Auto-commit is off so that the history write and the five deletes for this job
                // become visible together at the commit below.
                connSQL.setAutoCommit(false);

                // CHECK OBJECT LOCK
                String strLockedUser = jUtils.checkObjectLockByObjectId(job.getJobID(), true, "JOB");
                // An empty result means the job is unlocked. A lock held by anyone other than
                // strUserName aborts here, before any row is touched. The exception escapes the
                // per-job try, so the remaining jobs in the batch are not processed.
                if (!(strLockedUser.toLowerCase().equals("")) && !(strLockedUser.toLowerCase().equals(strUserName.toLowerCase()))) {
                    throw new Exception(JiangUtilsV2.messageFormat("13.9", new String[]{JiangUtilsV2.messageFormat("13.15"), strLockedUser, job.getJobName().toString()}));
                }

                // GET JOB DETAILS
                strCommand = "SELECT A.JOB_ID, A.COMMAND, B.SHDESC JOB_TYPE, (SELECT COUNT(0) QTD FROM JETL_T_JOB C WHERE C.JOB_TYPE_ID = A.JOB_TYPE_ID AND C.COMMAND = A.COMMAND) QTD_COMMAND FROM JETL_T_JOB A INNER JOIN JETL_R_JOB_TYPE B ON A.JOB_TYPE_ID = B.JOB_TYPE_ID WHERE A.JOB_ID = ?";
                logger.debug(JiangUtilsV2.messageFormat("13.4", strCommand));
                // QTD_COMMAND counts the jobs of the same type that share this job's COMMAND,
                // including this one. A value of 1 means no other job uses the command, and only
                // then is the linked object's label loaded after the delete.
                PreparedStatement pstmt = connSQL.prepareStatement(strCommand);
                pstmt.setInt(1, job.getJobID());
                startTime = System.currentTimeMillis();
                ResultSet rs = pstmt.executeQuery();
                // JOB_ID selects at most one row. If the job does not exist, the type stays unset,
                // the type check further down fails, and the job is left out of the result.
                while (rs.next()) {
                    job.setJobType(rs.getString("JOB_TYPE"));
                    job.setQtdCommandsLinked(rs.getInt("QTD_COMMAND"));
                    job.setCommand(rs.getString("COMMAND"));
                }
                rs.close();
                rs = null;

                // GET JOBS DEPENDING ON THIS JOB
                ArrayList<Integer> lstJobConditions = new ArrayList<>();
                strCommand = "SELECT JOB_ID, JOB_ID_DEPENDENCY, CREATED_DATE, CREATED_BY, MODIFIED_DATE, MODIFIED_BY, STATUS, CONDITION_TYPE FROM JETL_L_JOB_DEPENDENCY WHERE JOB_ID_DEPENDENCY = ?";
                logger.debug(JiangUtilsV2.messageFormat("13.4", strCommand));
                pstmt = connSQL.prepareStatement(strCommand);
                pstmt.setInt(1, job.getJobID());
                startTime = System.currentTimeMillis();
                rs = pstmt.executeQuery();
                while (rs.next()) {
                    lstJobConditions.add(rs.getInt("JOB_ID"));
                }
                rs.close();
                rs = null;
                endTime = System.currentTimeMillis();
                elapsed = endTime - startTime;
                // startTime was reset just before the dependency query, so the logged time covers
                // only that query.
                logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));
                pstmt.close();

                // SAVE HISTORY
                saveHistory(connSQL);

                // DELETE JOB CONDITION
                strCommand = "DELETE FROM JETL_L_JOB_DEPENDENCY WHERE JOB_ID = ?";
                logger.debug(JiangUtilsV2.messageFormat("13.4", strCommand));
                pstmt = connSQL.prepareStatement(strCommand);
                pstmt.setInt(1, job.getJobID());
                startTime = System.currentTimeMillis();
                pstmt.execute();
                endTime = System.currentTimeMillis();
                elapsed = endTime - startTime;
                logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));
                pstmt.close();

                // DELETE CONDITIONS OF OTHER JOBS ON THIS JOB
                strCommand = "DELETE FROM JETL_L_JOB_DEPENDENCY WHERE JOB_ID_DEPENDENCY = ?";
                logger.debug(JiangUtilsV2.messageFormat("13.4", strCommand));
                pstmt = connSQL.prepareStatement(strCommand);
                pstmt.setInt(1, job.getJobID());
                startTime = System.currentTimeMillis();
                pstmt.execute();
                endTime = System.currentTimeMillis();
                elapsed = endTime - startTime;
                logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));
                pstmt.close();

                strCommand = "DELETE FROM JETL_T_JOB WHERE JOB_ID = ? ";
                logger.debug(JiangUtilsV2.messageFormat("13.4", strCommand));
                pstmt = connSQL.prepareStatement(strCommand);
                pstmt.setInt(1, job.getJobID());
                startTime = System.currentTimeMillis();
                pstmt.execute();

                strCommand = "DELETE FROM JETL_T_JOB_DETAIL WHERE JOB_ID = ? ";
                logger.debug(JiangUtilsV2.messageFormat("13.4", strCommand));
                pstmt = connSQL.prepareStatement(strCommand);
                pstmt.setInt(1, job.getJobID());
                startTime = System.currentTimeMillis();
                pstmt.execute();

                // Only the lock rows whose object type is JOB are removed, so another object type
                // that shares the same numeric ID keeps its lock.
                strCommand = "DELETE FROM JETL_T_OBJECT_LOCK WHERE OBJECT_ID = ? AND OBJECT_TYPE_ID = (SELECT D.OBJECT_TYPE_ID FROM JETL_R_OBJECT_TYPE D WHERE D.SHDESC = 'JOB')";
                logger.debug(JiangUtilsV2.messageFormat("13.4", strCommand));
                pstmt = connSQL.prepareStatement(strCommand);
                pstmt.setInt(1, job.getJobID());
                startTime = System.currentTimeMillis();
                pstmt.execute();
                endTime = System.currentTimeMillis();
                elapsed = endTime - startTime;
                logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));

                startTime = System.currentTimeMillis();
                // If any statement above throws, this commit is skipped and control goes to the
                // outer catch. Jobs committed in earlier iterations stay deleted.
                connSQL.commit();
                endTime = System.currentTimeMillis();
                elapsed = endTime - startTime;
                logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));
                pstmt.close();
                pstmt = null;

                // DELETE JOB FROM SCHEDULE
                logger.debug(JiangUtilsV2.messageFormat("13.6"));
                // Schedule cleanup runs only after the commit, so it happens only for jobs whose
                // rows were actually removed.
                deleteJobScheduleJobWorkflow(String.valueOf(job.getJobID()), strUserName, 0);
                if (lstJobConditions != null && lstJobConditions.size() > 0) {
                    for (Integer intJobIdTmp : lstJobConditions) {
                        // Each dependent job is passed both as a string ID and as an int.
                        updateJobScheduleJobWorkflow(String.valueOf(intJobIdTmp), strUserName, intJobIdTmp);
                    }
                }

                // LOAD LABEL OF THE LINKED COMMAND
                try {
                    // The type strings must match JETL_R_JOB_TYPE.SHDESC exactly, because equals
                    // is case-sensitive. A type with no branch here gets no label but is still
                    // returned.
                    if ((job.getJobType().equals("ETL")) && job.getQtdCommandsLinked() == 1) {
                        try (Connection connSQLTmp = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE);
                        ) {
                            strCommand = "SELECT A.ETL_ID, A.ETL_NAME FROM JETL_T_ETL A WHERE A.ETL_ID = ?";
                            logger.debug(JiangUtilsV2.messageFormat("13.4", strCommand));
                            pstmt = connSQLTmp.prepareStatement(strCommand);
                            // For these types COMMAND holds the numeric ID of the linked object.
                            pstmt.setInt(1, Integer.parseInt(job.getCommand()));
                            startTime = System.currentTimeMillis();
                            rs = pstmt.executeQuery();
                            while (rs.next()) {
                                job.setCommandLinkedLabel(rs.getString("ETL_NAME"));
                            }
                            rs.close();
                            rs = null;
                            pstmt.close();
                            pstmt = null;
                        } catch (SQLException ex) {
                            logger.error(JiangUtilsV2.messageFormat("1.32", ex.toString()));
                        }
                    } else if ((job.getJobType().equals("EXPORT")) && job.getQtdCommandsLinked() == 1) {
                        try (Connection connSQLTmp = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE);
                        ) {
                            strCommand = "SELECT A.EXPORT_ID, A.EXPORT_NAME FROM JETL_T_EXPORT A WHERE A.EXPORT_ID = ?";
                            logger.debug(JiangUtilsV2.messageFormat("13.4", strCommand));
                            pstmt = connSQLTmp.prepareStatement(strCommand);
                            pstmt.setInt(1, Integer.parseInt(job.getCommand()));
                            startTime = System.currentTimeMillis();
                            rs = pstmt.executeQuery();
                            while (rs.next()) {
                                job.setCommandLinkedLabel(rs.getString("EXPORT_NAME"));
                            }
                            rs.close();
                            rs = null;
                            pstmt.close();
                            pstmt = null;
                        } catch (SQLException ex) {
                            logger.error(JiangUtilsV2.messageFormat("1.32", ex.toString()));
                        }
                    } else if ((job.getJobType().equals("TRANSMISSAO")) && job.getQtdCommandsLinked() == 1) {
                        try (Connection connSQLTmp = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE);
                        ) {
                            strCommand = "SELECT A.TRANSMISSION_ID, A.TRANSMISSION_NAME FROM JETL_T_TRANSMISSION A WHERE A.TRANSMISSION_ID = ?";
                            logger.debug(JiangUtilsV2.messageFormat("13.4", strCommand));
                            pstmt = connSQLTmp.prepareStatement(strCommand);
                            pstmt.setInt(1, Integer.parseInt(job.getCommand()));
                            startTime = System.currentTimeMillis();
                            rs = pstmt.executeQuery();
                            while (rs.next()) {
                                job.setCommandLinkedLabel(rs.getString("TRANSMISSION_NAME"));
                            }
                            rs.close();
                            rs = null;
                            pstmt.close();
                            pstmt = null;
                        } catch (SQLException ex) {
                            logger.error(JiangUtilsV2.messageFormat("1.32", ex.toString()));
                        }
                    } else if ((job.getJobType().equals("EMAIL")) && job.getQtdCommandsLinked() == 1) {
                        try (Connection connSQLTmp = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE);
                        ) {
                            strCommand = "SELECT A.MAIL_ID, A.MAIL_NAME FROM JETL_T_MAIL A WHERE A.MAIL_ID = ?";
                            logger.debug(JiangUtilsV2.messageFormat("13.4", strCommand));
                            pstmt = connSQLTmp.prepareStatement(strCommand);
                            pstmt.setInt(1, Integer.parseInt(job.getCommand()));
                            startTime = System.currentTimeMillis();
                            rs = pstmt.executeQuery();
                            while (rs.next()) {
                                job.setCommandLinkedLabel(rs.getString("MAIL_NAME"));
                            }
                            rs.close();
                            rs = null;
                            pstmt.close();
                            pstmt = null;
                        } catch (SQLException ex) {
                            logger.error(JiangUtilsV2.messageFormat("1.32", ex.toString()));
                        }
                    } else if ((job.getJobType().equals("LOADER")) && job.getQtdCommandsLinked() == 1) {
                        try (Connection connSQLTmp = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE);
                        ) {
                            strCommand = "SELECT A.LOADER_ID, A.LOADER_NAME FROM JETL_T_LOADER A WHERE A.LOADER_ID = ?";
                            logger.debug(JiangUtilsV2.messageFormat("13.4", strCommand));
                            pstmt = connSQLTmp.prepareStatement(strCommand);
                            pstmt.setInt(1, Integer.parseInt(job.getCommand()));
                            startTime = System.currentTimeMillis();
                            rs = pstmt.executeQuery();
                            while (rs.next()) {
                                job.setCommandLinkedLabel(rs.getString("LOADER_NAME"));
                            }
                            rs.close();
                            rs = null;
                            pstmt.close();
                            pstmt = null;
                        } catch (SQLException ex) {
                            logger.error(JiangUtilsV2.messageFormat("1.32", ex.toString()));
                        }
                    } else if ((job.getJobType().equals("SMS")) && job.getQtdCommandsLinked() == 1) {
                        try (Connection connSQLTmp = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE);
                        ) {
                            strCommand = "SELECT A.SMS_ID, A.SMS_NAME FROM JETL_T_SMS A WHERE A.SMS_ID = ?";
                            logger.debug(JiangUtilsV2.messageFormat("13.4", strCommand));
                            pstmt = connSQLTmp.prepareStatement(strCommand);
                            pstmt.setInt(1, Integer.parseInt(job.getCommand()));
                            startTime = System.currentTimeMillis();
                            rs = pstmt.executeQuery();
                            while (rs.next()) {
                                job.setCommandLinkedLabel(rs.getString("SMS_NAME"));
                            }
                            rs.close();
                            rs = null;
                            pstmt.close();
                            pstmt = null;
                        } catch (SQLException ex) {
                            logger.error(JiangUtilsV2.messageFormat("1.32", ex.toString()));
                        }
                    } else if ((job.getJobType().equals("REBUILD_INDEX")) && job.getQtdCommandsLinked() == 1) {
                        try (Connection connSQLTmp = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE);
                        ) {
                            strCommand = "SELECT A.REBUILD_INDEX_ID, A.REBUILD_INDEX_NAME FROM JETL_T_REBUILD_INDEX A WHERE A.REBUILD_INDEX_ID = ?";
                            logger.debug(JiangUtilsV2.messageFormat("13.4", strCommand));
                            pstmt = connSQLTmp.prepareStatement(strCommand);
                            pstmt.setInt(1, Integer.parseInt(job.getCommand()));
                            startTime = System.currentTimeMillis();
                            rs = pstmt.executeQuery();
                            while (rs.next()) {
                                job.setCommandLinkedLabel(rs.getString("REBUILD_INDEX_NAME"));
                            }
                            rs.close();
                            rs = null;
                            pstmt.close();
                            pstmt = null;
                        } catch (SQLException ex) {
                            logger.error(JiangUtilsV2.messageFormat("1.32", ex.toString()));
                        }
                    } else if ((job.getJobType().equals("TABLEAU")) && job.getQtdCommandsLinked() == 1) {
                        try (Connection connSQLTmp = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE);
                        ) {
                            strCommand = "SELECT A.TABLEAU_ID, A.TABLEAU_NAME FROM JETL_T_TABLEAU A WHERE A.TABLEAU_ID = ?";
                            logger.debug(JiangUtilsV2.messageFormat("13.4", strCommand));
                            pstmt = connSQLTmp.prepareStatement(strCommand);
                            pstmt.setInt(1, Integer.parseInt(job.getCommand()));
                            startTime = System.currentTimeMillis();
                            rs = pstmt.executeQuery();
                            while (rs.next()) {
                                job.setCommandLinkedLabel(rs.getString("TABLEAU_NAME"));
                            }
                            rs.close();
                            rs = null;
                            pstmt.close();
                            pstmt = null;
                        } catch (SQLException ex) {
                            logger.error(JiangUtilsV2.messageFormat("1.32", ex.toString()));
                        }
                    } else if ((job.getJobType().equals("GOOGLE ANALYTICS")) && job.getQtdCommandsLinked() == 1) {
                        try (Connection connSQLTmp = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE);
                        ) {
                            strCommand = "SELECT A.GOOGLE_ANALYTICS_ID, A.GOOGLE_ANALYTICS_NAME FROM JETL_T_GOOGLE_ANALYTICS A WHERE A.GOOGLE_ANALYTICS_ID = ?";
                            logger.debug(JiangUtilsV2.messageFormat("13.4", strCommand));
                            pstmt = connSQLTmp.prepareStatement(strCommand);
                            pstmt.setInt(1, Integer.parseInt(job.getCommand()));
                            startTime = System.currentTimeMillis();
                            rs = pstmt.executeQuery();
                            while (rs.next()) {
                                job.setCommandLinkedLabel(rs.getString("GOOGLE_ANALYTICS_NAME"));
                            }
                            rs.close();
                            rs = null;
                            pstmt.close();
                            pstmt = null;
                        } catch (SQLException ex) {
                            logger.error(JiangUtilsV2.messageFormat("1.32", ex.toString()));
                        }
                    } else if ((job.getJobType().equals("TWITTER")) && job.getQtdCommandsLinked() == 1) {
                        try (Connection connSQLTmp = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE);
                        ) {
                            strCommand = "SELECT A.TWITTER_ID, A.TWITTER_NAME FROM JETL_T_TWITTER A WHERE A.TWITTER_ID = ?";
                            logger.debug(JiangUtilsV2.messageFormat("13.4", strCommand));
                            pstmt = connSQLTmp.prepareStatement(strCommand);
                            pstmt.setInt(1, Integer.parseInt(job.getCommand()));
                            startTime = System.currentTimeMillis();
                            rs = pstmt.executeQuery();
                            while (rs.next()) {
                                job.setCommandLinkedLabel(rs.getString("TWITTER_NAME"));
                            }
                            rs.close();
                            rs = null;
                            pstmt.close();
                            pstmt = null;
                        } catch (SQLException ex) {
                            logger.error(JiangUtilsV2.messageFormat("1.32", ex.toString()));
                        }
                    } else if ((job.getJobType().equals("SHAREPOINT")) && job.getQtdCommandsLinked() == 1) {
                        try (Connection connSQLTmp = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE);
                        ) {
                            strCommand = "SELECT A.SHAREPOINT_ID, A.SHAREPOINT_NAME FROM JETL_T_SHAREPOINT A WHERE A.SHAREPOINT_ID = ?";
                            logger.debug(JiangUtilsV2.messageFormat("13.4", strCommand));
                            pstmt = connSQLTmp.prepareStatement(strCommand);
                            pstmt.setInt(1, Integer.parseInt(job.getCommand()));
                            startTime = System.currentTimeMillis();
                            rs = pstmt.executeQuery();
                            while (rs.next()) {
                                job.setCommandLinkedLabel(rs.getString("SHAREPOINT_NAME"));
                            }
                            rs.close();
                            rs = null;
                            pstmt.close();
                            pstmt = null;
                        } catch (SQLException ex) {
                            logger.error(JiangUtilsV2.messageFormat("1.32", ex.toString()));
                        }
                    } else if ((job.getJobType().equals("CLEANUP")) && job.getQtdCommandsLinked() == 1) {
                        try (Connection connSQLTmp = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE);
                        ) {
                            strCommand = "SELECT A.CLEANUP_ID, A.CLEANUP_NAME FROM JETL_T_CLEANUP A WHERE A.CLEANUP_ID = ?";
                            logger.debug(JiangUtilsV2.messageFormat("13.4", strCommand));
                            pstmt = connSQLTmp.prepareStatement(strCommand);
                            pstmt.setInt(1, Integer.parseInt(job.getCommand()));
                            startTime = System.currentTimeMillis();
                            rs = pstmt.executeQuery();
                            while (rs.next()) {
                                job.setCommandLinkedLabel(rs.getString("CLEANUP_NAME"));
                            }
                            rs.close();
                            rs = null;
                            pstmt.close();
                            pstmt = null;
                        } catch (SQLException ex) {
                            logger.error(JiangUtilsV2.messageFormat("1.32", ex.toString()));
                        }
                    } else if ((job.getJobType().equals("SQOOP")) && job.getQtdCommandsLinked() == 1) {
                        try (Connection connSQLTmp = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE);
                        ) {
                            strCommand = "SELECT A.SQOOP_ID, A.SQOOP_NAME FROM JETL_T_SQOOP A WHERE A.SQOOP_ID = ?";
                            logger.debug(JiangUtilsV2.messageFormat("13.4", strCommand));
                            pstmt = connSQLTmp.prepareStatement(strCommand);
                            pstmt.setInt(1, Integer.parseInt(job.getCommand()));
                            startTime = System.currentTimeMillis();
                            rs = pstmt.executeQuery();
                            while (rs.next()) {
                                job.setCommandLinkedLabel(rs.getString("SQOOP_NAME"));
                            }
                            rs.close();
                            rs = null;
                            pstmt.close();
                            pstmt = null;
                        } catch (SQLException ex) {
                            logger.error(JiangUtilsV2.messageFormat("1.32", ex.toString()));
                        }
                    } else if ((job.getJobType().equals("WEBSERVICE")) && job.getQtdCommandsLinked() == 1) {
                        try (Connection connSQLTmp = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE);
                        ) {
                            strCommand = "SELECT A.WEBSERVICE_ID, A.WEBSERVICE_NAME FROM JETL_T_WEBSERVICE A WHERE A.WEBSERVICE_ID = ?";
                            logger.debug(JiangUtilsV2.messageFormat("13.4", strCommand));
                            pstmt = connSQLTmp.prepareStatement(strCommand);
                            pstmt.setInt(1, Integer.parseInt(job.getCommand()));
                            startTime = System.currentTimeMillis();
                            rs = pstmt.executeQuery();
                            while (rs.next()) {
                                job.setCommandLinkedLabel(rs.getString("WEBSERVICE_NAME"));
                            }
                            rs.close();
                            rs = null;
                            pstmt.close();
                            pstmt = null;
                        } catch (SQLException ex) {
                            logger.error(JiangUtilsV2.messageFormat("1.32", ex.toString()));
                        }
                    } else if ((job.getJobType().equals("WHATSAPP")) && job.getQtdCommandsLinked() == 1) {
                        try (Connection connSQLTmp = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE);
                        ) {
                            strCommand = "SELECT A.WHATSAPP_ID, A.WHATSAPP_NAME FROM JETL_T_WHATSAPP A WHERE A.WHATSAPP_ID = ?";
                            logger.debug(JiangUtilsV2.messageFormat("13.4", strCommand));
                            pstmt = connSQLTmp.prepareStatement(strCommand);
                            pstmt.setInt(1, Integer.parseInt(job.getCommand()));
                            startTime = System.currentTimeMillis();
                            rs = pstmt.executeQuery();
                            while (rs.next()) {
                                job.setCommandLinkedLabel(rs.getString("WHATSAPP_NAME"));
                            }
                            rs.close();
                            rs = null;
                            pstmt.close();
                            pstmt = null;
                        } catch (SQLException ex) {
                            logger.error(JiangUtilsV2.messageFormat("1.32", ex.toString()));
                        }
                    } else if ((job.getJobType().equals("SPARK")) && job.getQtdCommandsLinked() == 1) {
                        try (Connection connSQLTmp = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE);
                        ) {
                            strCommand = "SELECT A.SPARK_ID, A.SPARK_NAME FROM JETL_T_SPARK A WHERE A.SPARK_ID = ?";
                            logger.debug(JiangUtilsV2.messageFormat("13.4", strCommand));
                            pstmt = connSQLTmp.prepareStatement(strCommand);
                            pstmt.setInt(1, Integer.parseInt(job.getCommand()));
                            startTime = System.currentTimeMillis();
                            rs = pstmt.executeQuery();
                            while (rs.next()) {
                                job.setCommandLinkedLabel(rs.getString("SPARK_NAME"));
                            }
                            rs.close();
                            rs = null;
                            pstmt.close();
                            pstmt = null;
                        } catch (SQLException ex) {
                            logger.error(JiangUtilsV2.messageFormat("1.32", ex.toString()));
                        }
                    } else if ((job.getJobType().equals("BROWSER")) && job.getQtdCommandsLinked() == 1) {
                        try (Connection connSQLTmp = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE);
                        ) {
                            strCommand = "SELECT A.BROWSER_ID, A.BROWSER_NAME FROM JETL_T_BROWSER A WHERE A.BROWSER_ID = ?";
                            logger.debug(JiangUtilsV2.messageFormat("13.4", strCommand));
                            pstmt = connSQLTmp.prepareStatement(strCommand);
                            pstmt.setInt(1, Integer.parseInt(job.getCommand()));
                            startTime = System.currentTimeMillis();
                            rs = pstmt.executeQuery();
                            while (rs.next()) {
                                job.setCommandLinkedLabel(rs.getString("BROWSER_NAME"));
                            }
                            rs.close();
                            rs = null;
                            pstmt.close();
                            pstmt = null;
                        } catch (SQLException ex) {
                            logger.error(JiangUtilsV2.messageFormat("1.32", ex.toString()));
                        }
                    } else if ((job.getJobType().equals("MSTEAMS")) && job.getQtdCommandsLinked() == 1) {
                        try (Connection connSQLTmp = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE);
                        ) {
                            strCommand = "SELECT A.MSTEAMS_ID, A.MSTEAMS_NAME FROM JETL_T_MSTEAMS A WHERE A.MSTEAMS_ID = ?";
                            logger.debug(JiangUtilsV2.messageFormat("13.4", strCommand));
                            pstmt = connSQLTmp.prepareStatement(strCommand);
                            pstmt.setInt(1, Integer.parseInt(job.getCommand()));
                            startTime = System.currentTimeMillis();
                            rs = pstmt.executeQuery();
                            while (rs.next()) {
                                job.setCommandLinkedLabel(rs.getString("MSTEAMS_NAME"));
                            }
                            rs.close();
                            rs = null;
                            pstmt.close();
                            pstmt = null;
                        } catch (SQLException ex) {
                            logger.error(JiangUtilsV2.messageFormat("1.32", ex.toString()));
                        }
                    } else if ((job.getJobType().equals("DEPLOY")) && job.getQtdCommandsLinked() == 1) {
                        try (Connection connSQLTmp = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE);
                        ) {
                            strCommand = "SELECT A.DEPLOY_ID, A.DEPLOY_NAME FROM JETL_T_DEPLOY A WHERE A.DEPLOY_ID = ?";
                            logger.debug(JiangUtilsV2.messageFormat("13.4", strCommand));
                            pstmt = connSQLTmp.prepareStatement(strCommand);
                            pstmt.setInt(1, Integer.parseInt(job.getCommand()));
                            startTime = System.currentTimeMillis();
                            rs = pstmt.executeQuery();
                            while (rs.next()) {
                                job.setCommandLinkedLabel(rs.getString("DEPLOY_NAME"));
                            }
                            rs.close();
                            rs = null;
                            pstmt.close();
                            pstmt = null;
                        } catch (SQLException ex) {
                            logger.error(JiangUtilsV2.messageFormat("1.32", ex.toString()));
                        }
                    } else if ((job.getJobType().equals("OS_COMMAND")) && job.getQtdCommandsLinked() == 1) {
                        try (Connection connSQLTmp = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE);
                        ) {
                            strCommand = "SELECT A.OS_COMMAND_ID, A.OS_COMMAND_NAME FROM JETL_T_OS_COMMAND A WHERE A.OS_COMMAND_ID = ?";
                            logger.debug(JiangUtilsV2.messageFormat("13.4", strCommand));
                            pstmt = connSQLTmp.prepareStatement(strCommand);
                            pstmt.setInt(1, Integer.parseInt(job.getCommand()));
                            startTime = System.currentTimeMillis();
                            rs = pstmt.executeQuery();
                            while (rs.next()) {
                                job.setCommandLinkedLabel(rs.getString("OS_COMMAND_NAME"));
                            }
                            rs.close();
                            rs = null;
                            pstmt.close();
                            pstmt = null;
                        } catch (SQLException ex) {
                            logger.error(JiangUtilsV2.messageFormat("1.32", ex.toString()));
                        }
                    } else if ((job.getJobType().equals("REST_API")) && job.getQtdCommandsLinked() == 1) {
                        try (Connection connSQLTmp = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE);
                        ) {
                            strCommand = "SELECT A.REST_API_ID, A.REST_API_NAME FROM JETL_T_REST_API A WHERE A.REST_API_ID = ?";
                            logger.debug(JiangUtilsV2.messageFormat("13.4", strCommand));
                            pstmt = connSQLTmp.prepareStatement(strCommand);
                            pstmt.setInt(1, Integer.parseInt(job.getCommand()));
                            startTime = System.currentTimeMillis();
                            rs = pstmt.executeQuery();
                            while (rs.next()) {
                                job.setCommandLinkedLabel(rs.getString("REST_API_NAME"));
                            }
                            rs.close();
                            rs = null;
                            pstmt.close();
                            pstmt = null;
                        } catch (SQLException ex) {
                            logger.error(JiangUtilsV2.messageFormat("1.32", ex.toString()));
                        }
                    } else if ((job.getJobType().equals("GIT")) && job.getQtdCommandsLinked() == 1) {
                        try (Connection connSQLTmp = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE);
                        ) {
                            strCommand = "SELECT A.GIT_ID, A.GIT_NAME FROM JETL_T_GIT A WHERE A.GIT_ID = ?";
                            logger.debug(JiangUtilsV2.messageFormat("13.4", strCommand));
                            pstmt = connSQLTmp.prepareStatement(strCommand);
                            pstmt.setInt(1, Integer.parseInt(job.getCommand()));
                            startTime = System.currentTimeMillis();
                            rs = pstmt.executeQuery();
                            while (rs.next()) {
                                job.setCommandLinkedLabel(rs.getString("GIT_NAME"));
                            }
                            rs.close();
                            rs = null;
                            pstmt.close();
                            pstmt = null;
                        } catch (SQLException ex) {
                            logger.error(JiangUtilsV2.messageFormat("1.32", ex.toString()));
                        }
                    }

                    // Reached only when the label step ended normally or with an SQLException that
                    // was already logged.
                    lstJobResult.add(job);
                } catch (Exception ex) {
                    logger.error(JiangUtilsV2.messageFormat("1.32", ex.toString()));
                }
            }
            // try-with-resources closes connSQL again on exit. Closing a JDBC connection that is
            // already closed has no effect.
            if (connSQL != null && !connSQL.isClosed()) {
                connSQL.close();
            }
        } catch (Exception ex) {
            logger.error("Error - " + ex.toString());
            // job is the one being processed when the failure happened. Its message carries the
            // exception text, so the caller can see where the batch stopped.
            job.setMessage(ex.toString());
            lstJobResult.add(job);
        }

        // If no job finished, this serializes to an empty JSON array.
        String strReturn = gson.toJson(lstJobResult);

        return strReturn;
    }

}
