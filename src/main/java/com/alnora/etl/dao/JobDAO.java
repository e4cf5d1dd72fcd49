/*
 * Reads and writes job definitions, their dependency links and their detail rows in the JETL_*
 * tables over JDBC, and keeps an external scheduler service in step through a socket exchange of
 * text lines and serialized objects. Updates and deletes follow a fixed order: a lock check, a
 * copy of the current rows into the JETL_H_* history tables, the change itself, a commit, and only
 * then a scheduler request such as updateJobScheduleJobWorkflow or deleteJobScheduleJobWorkflow.
 * The read methods build SQL text and then bind its placeholders in a second pass over the same
 * filter map. They turn each row into Job or history beans and return them as JSON through one
 * shared Gson. Fields such as job, strCommand, intBlnJobDetail and the timing longs are shared
 * between methods, so an instance should serve one call at a time, and saveHistory needs the job
 * field to be set by its caller first.
 */
package com.alnora.etl.dao;

import static com.alnora.etl.common.JiangUtilsV2.formatDuration;
import static com.alnora.etl.common.JiangUtilsV2.messageFormat;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.Logger;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.HashMap;
import com.alnora.etl.common.JiangUtilsV2;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedList;
import java.text.SimpleDateFormat;
import java.util.LinkedHashMap;
import java.sql.Connection;
import com.alnora.etl.common.JiangConstants;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import com.alnora.etl.common.MxGraphUtils;
import java.sql.SQLException;
import org.json.simple.JSONArray;

/**
 *  Data Access Object para a Table JETL_t_job do database schema (corresponde a classe job).
 *
 */
public class JobDAO {

	/**
	 * Connection settings given to the constructor. The methods read the keys homeDir,
	 * jetl-core-hostname, porta and logProperties from this map, and it is passed on to every
	 * getConnection call.
	 */
	HashMap<String, String> mapConnection = null;
	/**
	 * Login written into the CREATED_BY and MODIFIED_BY columns. It is also compared, ignoring
	 * case, with the owner part of any object lock. The constructor replaces this default.
	 */
	String strUserName = "JETL";
	String strHomeDir = "";
	Logger logger = new Logger();
	/**
	 * SQL text of the statement being run. It is shared by save, saveHistory and delete, so each
	 * debug log line shows the most recent statement.
	 */
	String strCommand;
	/**
	 * Timing fields reused by every method. A call to saveHistory overwrites them, so a caller
	 * that wants to time its own work must set its start time after such a call.
	 */
	long startTime, endTime, elapsed;
	/**
	 * Job being saved or deleted. saveHistory reads its ID, so this field must be set before
	 * saveHistory runs. It also carries the reply of getJobWorkflowJSON and getUpdateWorkflowJSON,
	 * so its content depends on the last call made on this instance.
	 */
	Job job;
	/**
	 * Helper built in the constructor. It opens JDBC connections from the connection map and
	 * answers object-lock queries.
	 */
	JiangUtils jUtils;
	String strMessage = "";
	
	/**
	 * One Gson serves every JSON reply. Dates are written as year-month-day, a literal T, the time
	 * with milliseconds, and an ISO zone offset.
	 */
	Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX").create();

	/**
	 * Scheduler host and port for the socket calls. The constructor overwrites both from the
	 * connection map. A missing porta key leaves null here, and Integer.parseInt then throws when
	 * a socket call starts.
	 */
	String strServidor = "localhost";
	String strPort = "4444";
	/**
	 * Update count of the JETL_H_JOB_DETAIL copy made in saveHistory. A value above zero means the
	 * job already had a detail row, so save updates that row instead of inserting a new one.
	 */
	int intBlnJobDetail = 0;

	/**
	 * Row cap for getAllJSON and getByFilter, and the LIMIT in getByFilterJSON. getByFilterJSON
	 * raises it to 999 for its error filters, but only in a local copy, so this field stays at 100
	 * in the shown code.
	 */
	int maxRecords = 100; // Default
	
	/**
	 * Stores the map and user, then builds the JiangUtils helper with the map's homeDir and takes
	 * the scheduler address from the map. The map is read at once, so a null map makes
	 * construction fail.
	 */
	public JobDAO(HashMap<String, String> p_mapConnection, String p_strUserName) {
		
		mapConnection = p_mapConnection;
		strUserName = p_strUserName;
		jUtils = new JiangUtils(mapConnection, strUserName, true, mapConnection.get("homeDir"), false);

		strServidor = mapConnection.get("jetl-core-hostname");
		strPort = mapConnection.get("porta");
		
	}	
	
	/**
	 * Save Job
	 * 
	 * @param p_job
	 * @return Job
	 */
	public Job save(Job p_job) {
		
		// The argument goes into the shared job field, which saveHistory and the scheduler call
		// read. A jobID of 0 inserts a new row; any other ID updates the row with that key.
		// Failures are not thrown: the exception text is stored as the job's message and the same
		// object is returned, so callers must check that message.
		job = p_job;
		
		// Uses connection ID 0 with the base map; getByFilterJSON is the only method here that can
		// pass another ID. The connection closes when this block ends, also on an exception.
		try (java.sql.Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE)) {

			logger.debug(messageFormat("13.1"));
			boolean blnNew = false;
			PreparedStatement pstmt;

			/**
			 * Insert
			 */			
			if(job.getJobID() == 0) {

				// New job: the job row, its dependency rows and its detail row are written in one
				// transaction and committed together after the branch.
				blnNew = true;
				strCommand = "INSERT INTO JETL_T_JOB "
							+ "(JOB_NAME, JOB_GROUP_ID, JOB_TYPE_ID, SCHEDULE, RETRY_ATTEMPTS, RETRY_INTERVAL_MINUTES, CONNECTION_ID, COMMAND, JOB_TIMEOUT_MINUTES, JOB_TIMEOUT_IDLE_MINUTES, CREATED_DATE, CREATED_BY, MODIFIED_DATE, MODIFIED_BY, PARM1, PARM2, PARM3, PARM4, PARM5, PARM6, PARM7, PARM8, FG_ATV, COMMENTS, FLG_KEEP_RUNNING_REFRESH, JVM_SETTINGS, DATA_LAKE_ZONE_TYPE_ID, NODE_ID, PRIORITY, IMPORTANCE_ID, FLG_ERROR_EXPECTED) "
							+ "VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) ";
						
				logger.debug(messageFormat("13.4", strCommand));

				// Auto-commit is off, so a failure in the dependency or detail inserts leaves
				// nothing committed by this method.
				connSQL.setAutoCommit(false);
				startTime = System.currentTimeMillis();

				// Naming JOB_ID as the generated-key column lets the database-assigned ID be read
				// back right after the insert.
				pstmt = connSQL.prepareStatement(strCommand, new String[]{"JOB_ID"});
				pstmt.setString(1, job.getJobName());
				pstmt.setInt(2, job.getJobGroupID());
				pstmt.setInt(3, job.getJobTypeID());
				pstmt.setString(4, job.getSchedule());
				pstmt.setInt(5, job.getRetryAttempts());
				pstmt.setInt(6, job.getRetryIntervalMinutes());
				pstmt.setInt(7, job.getConnectionID());
				pstmt.setString(8, job.getCommand());
				pstmt.setInt(9, job.getJobTimeoutMinutes());
				pstmt.setInt(10, job.getJobTimeoutIdleMinutes());
				// Creation and modification stamps come from two separate clock reads, so the two
				// values can differ by a millisecond.
				pstmt.setTimestamp(11, new Timestamp(System.currentTimeMillis()));
				pstmt.setString(12, strUserName);
				pstmt.setTimestamp(13, new Timestamp(System.currentTimeMillis()));
				pstmt.setString(14, strUserName);
				pstmt.setString(15, job.getParm1());
				pstmt.setString(16, job.getParm2());
				pstmt.setString(17, job.getParm3());
				pstmt.setString(18, job.getParm4());
				pstmt.setString(19, job.getParm5());
				pstmt.setString(20, job.getParm6());
				pstmt.setString(21, job.getParm7());
				pstmt.setString(22, job.getParm8());
				pstmt.setString(23, job.getFgAtv());
				pstmt.setString(24, job.getComments());
				pstmt.setString(25, job.getFlgKeepRunningRefresh());
				pstmt.setString(26, job.getJvmSettings());
				pstmt.setInt(27, job.getDataLakeZoneTypeID());
				pstmt.setInt(28, job.getNodeID());
				pstmt.setInt(29, job.getPriority());
				pstmt.setInt(30, job.getImportanceID());
				pstmt.setString(31, job.getFlgErrorExpected());
				pstmt.execute();
				
				// The new ID must be stored on the job before the dependency and detail inserts,
				// because both use it as their JOB_ID. If the driver returns no key row, rs.next()
				// is false, getInt throws, and the error ends in the job message.
				ResultSet rs = pstmt.getGeneratedKeys(); 
				rs.next();
				job.setJobID(rs.getInt(1));
				rs.close();
				rs = null;				

				/**
				 * Dependencies
				 **/
				strCommand = "INSERT INTO JETL_L_JOB_DEPENDENCY "
							+ "(JOB_ID, JOB_ID_DEPENDENCY, CREATED_DATE, CREATED_BY, MODIFIED_DATE, MODIFIED_BY, STATUS, CONDITION_TYPE) "
							+ "VALUES(?,?,?,?,?,?,?,?) ";						
	
				logger.debug(messageFormat("13.4", strCommand));
				
				pstmt = connSQL.prepareStatement(strCommand);
				// The same prepared statement runs once per dependency. An empty list writes no
				// rows. STATUS and CONDITION_TYPE are taken from each JobDependency as given.
				for (JobDependency jobDependency : job.getJobDependency()) {

					pstmt.setInt(1, job.getJobID());
					pstmt.setInt(2, jobDependency.getJobIDDependency());
					pstmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
					pstmt.setString(4, strUserName);
					pstmt.setTimestamp(5, new Timestamp(System.currentTimeMillis()));
					pstmt.setString(6, strUserName);					
					pstmt.setInt(7, jobDependency.getStatus());					
					pstmt.setString(8, jobDependency.getConditionType());
					pstmt.execute();	
					
				}
				
				/**
				 * Job Detail
				 */
				strCommand = "INSERT INTO JETL_T_JOB_DETAIL "
							+ "(JOB_ID, SOURCE_RESPONSIBLE, SOURCE_AREA_RESPONSIBLE, ACTUATION_PROCESS, FILE_PERIODICITY, OBJECTIVE_ABSTRACT, CREATED_DATE, CREATED_BY, MODIFIED_DATE, MODIFIED_BY) "
							+ "VALUES(?,?,?,?,?,?,?,?,?,?) ";						
	
				logger.debug(messageFormat("13.4", strCommand));
				
				
				// Every new job gets a detail row, so getJobDetail() must not return null here.
				// With null the first getter call throws, and the exception text becomes the job's
				// message with nothing committed by this method.
				pstmt = connSQL.prepareStatement(strCommand);
				pstmt.setInt(1, job.getJobID());
				pstmt.setString(2, job.getJobDetail().getSourceResponsible());
				pstmt.setString(3, job.getJobDetail().getSourceAreaResponsible());
				pstmt.setString(4, job.getJobDetail().getActuationProcess());
				pstmt.setString(5, job.getJobDetail().getFilePeriodicity());
				pstmt.setString(6, job.getJobDetail().getObjectiveAbstract());
				pstmt.setTimestamp(7, new Timestamp(System.currentTimeMillis()));
				pstmt.setString(8, strUserName);
				pstmt.setTimestamp(9, new Timestamp(System.currentTimeMillis()));
				pstmt.setString(10, strUserName);								
				pstmt.execute();			
						
				
			} else {
				
				// Existing job. The steps are a lock check, a history copy, the job update, a
				// rewrite of the dependency rows, and then an update or an insert of the detail
				// row.
				blnNew = false;

				// Check the object is locked
				String strLockedUser = jUtils.checkObjectLockByObjectId(job.getJobID(), true, "JOB");
				logger.debug("lockedUser: "+strLockedUser);
				logger.debug("userName: "+strUserName);

				// The lock value has the form owner||JETL||rest. Saving is refused only when this
				// value is non-empty and its owner part differs from the current user, ignoring
				// case. For example, owner USR1 and user usr1 may still save.
				if (!strLockedUser.toLowerCase().equals("") && !strLockedUser.split("\\|\\|JETL\\|\\|")[0].toLowerCase().equals(strUserName.toLowerCase())) {

					// The message names the full lock value and the job's previous name. Throwing
					// here skips everything below, including the commit and the scheduler request.
					throw new Exception(messageFormat("13.9", new String[]{messageFormat("13.15"), strLockedUser, job.getJobPreviousName()}));

				}	
				
				connSQL.setAutoCommit(false);
				// Copies the current job, dependency, detail and lock rows into history, then
				// deletes this job's dependency rows. Because of that delete, the inserts below
				// re-create the full set of dependencies instead of adding to it. The call also
				// sets intBlnJobDetail, which is read further down.
				saveHistory(connSQL);				
				
				// Every column except CREATED_DATE and CREATED_BY is overwritten, so the creation
				// data stays as first written. Placeholder order must match the setter calls
				// below: 29 values, then JOB_ID as the 30th.
				strCommand = "UPDATE JETL_T_JOB SET "
							+ "JOB_NAME = ?, "
							+ "JOB_GROUP_ID = ?, "
							+ "JOB_TYPE_ID = ?, "
							+ "SCHEDULE = ?, "
							+ "RETRY_ATTEMPTS = ?, "
							+ "RETRY_INTERVAL_MINUTES = ?, "
							+ "CONNECTION_ID = ?, "
							+ "COMMAND = ?, "
							+ "JOB_TIMEOUT_MINUTES = ?, "
							+ "JOB_TIMEOUT_IDLE_MINUTES = ?, "
							+ "MODIFIED_DATE = ?, MODIFIED_BY = ?, PARM1 = ?, PARM2 = ?, PARM3 = ?, PARM4 = ?, PARM5 = ?, PARM6 = ?, PARM7 = ?, PARM8 = ?, FG_ATV = ?, COMMENTS = ?, FLG_KEEP_RUNNING_REFRESH = ?, JVM_SETTINGS = ?, DATA_LAKE_ZONE_TYPE_ID = ?, NODE_ID = ?, PRIORITY = ?, IMPORTANCE_ID = ?, FLG_ERROR_EXPECTED = ? "
							+ "WHERE JOB_ID = ? ";
						
				logger.debug(messageFormat("13.4", strCommand));
				
				connSQL.setAutoCommit(false);
				startTime = System.currentTimeMillis();			
			
				pstmt = connSQL.prepareStatement(strCommand);
				pstmt.setString(1, job.getJobName());
				pstmt.setInt(2, job.getJobGroupID());
				pstmt.setInt(3, job.getJobTypeID());
				pstmt.setString(4, job.getSchedule());
				pstmt.setInt(5, job.getRetryAttempts());
				pstmt.setInt(6, job.getRetryIntervalMinutes());
				pstmt.setInt(7, job.getConnectionID());
				pstmt.setString(8, job.getCommand());
				pstmt.setInt(9, job.getJobTimeoutMinutes());
				pstmt.setInt(10, job.getJobTimeoutIdleMinutes());
				pstmt.setTimestamp(11, new Timestamp(System.currentTimeMillis()));
				pstmt.setString(12, strUserName);
				pstmt.setString(13, job.getParm1());
				pstmt.setString(14, job.getParm2());
				pstmt.setString(15, job.getParm3());
				pstmt.setString(16, job.getParm4());
				pstmt.setString(17, job.getParm5());
				pstmt.setString(18, job.getParm6());
				pstmt.setString(19, job.getParm7());
				pstmt.setString(20, job.getParm8());
				pstmt.setString(21, job.getFgAtv());
				pstmt.setString(22, job.getComments());
				pstmt.setString(23, job.getFlgKeepRunningRefresh());
				pstmt.setString(24, job.getJvmSettings());
				pstmt.setInt(25, job.getDataLakeZoneTypeID());
				pstmt.setInt(26, job.getNodeID());
				pstmt.setInt(27, job.getPriority());
				pstmt.setInt(28, job.getImportanceID());
				pstmt.setString(29, job.getFlgErrorExpected());
				pstmt.setInt(30, job.getJobID());
				pstmt.execute();
				
				/**
				 * Dependencies
				 **/
				strCommand = "INSERT INTO JETL_L_JOB_DEPENDENCY "
							+ "(JOB_ID, JOB_ID_DEPENDENCY, CREATED_DATE, CREATED_BY, MODIFIED_DATE, MODIFIED_BY, STATUS, CONDITION_TYPE) "
							+ "VALUES(?,?,?,?,?,?,?,?) ";						
	
				logger.debug(messageFormat("13.4", strCommand));
				
				pstmt = connSQL.prepareStatement(strCommand);
				// Same insert as for a new job. saveHistory removed the old rows earlier in this
				// transaction, so the given list replaces the stored one.
				for (JobDependency jobDependency : job.getJobDependency()) {

					pstmt.setInt(1, job.getJobID());
					pstmt.setInt(2, jobDependency.getJobIDDependency());
					pstmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
					pstmt.setString(4, strUserName);
					pstmt.setTimestamp(5, new Timestamp(System.currentTimeMillis()));
					pstmt.setString(6, strUserName);					
					pstmt.setInt(7, jobDependency.getStatus());					
					pstmt.setString(8, jobDependency.getConditionType());
					pstmt.execute();
					
				}
				
				/**
				 * Job Detail
				 **/
				if(intBlnJobDetail > 0) {
					
					
					strCommand = "UPDATE JETL_T_JOB_DETAIL SET "
							+ "SOURCE_RESPONSIBLE = ?, "
							+ "SOURCE_AREA_RESPONSIBLE = ?, "
							+ "ACTUATION_PROCESS = ?, "
							+ "FILE_PERIODICITY = ?, "
							+ "OBJECTIVE_ABSTRACT = ?, "
							+ "MODIFIED_DATE = ?, MODIFIED_BY = ? "
							+ "WHERE JOB_ID = ? ";
					
					logger.debug(messageFormat("13.4", strCommand));					

					connSQL.setAutoCommit(false);
					startTime = System.currentTimeMillis();	
					// Only the statement is prepared here. It runs at the shared execute after the
					// if-else, which serves both the update and the insert branch.
					pstmt = connSQL.prepareStatement(strCommand);
					pstmt.setString(1, job.getJobDetail().getSourceResponsible());
					pstmt.setString(2, job.getJobDetail().getSourceAreaResponsible());
					pstmt.setString(3, job.getJobDetail().getActuationProcess());
					pstmt.setString(4, job.getJobDetail().getFilePeriodicity());
					pstmt.setString(5, job.getJobDetail().getObjectiveAbstract());
					pstmt.setTimestamp(6, new Timestamp(System.currentTimeMillis()));
					pstmt.setString(7, strUserName);
					pstmt.setInt(8, job.getJobID());
					
				} else {
					
					strCommand = "INSERT INTO JETL_T_JOB_DETAIL "
								+ "(JOB_ID, SOURCE_RESPONSIBLE, SOURCE_AREA_RESPONSIBLE, ACTUATION_PROCESS, FILE_PERIODICITY, OBJECTIVE_ABSTRACT, CREATED_DATE, CREATED_BY, MODIFIED_DATE, MODIFIED_BY) "
								+ "VALUES(?,?,?,?,?,?,?,?,?,?) ";						
					
					logger.debug(messageFormat("13.4", strCommand));
					

					pstmt = connSQL.prepareStatement(strCommand);
					
					pstmt.setInt(1, job.getJobID());
					pstmt.setString(2, job.getJobDetail().getSourceResponsible());
					pstmt.setString(3, job.getJobDetail().getSourceAreaResponsible());
					pstmt.setString(4, job.getJobDetail().getActuationProcess());
					pstmt.setString(5, job.getJobDetail().getFilePeriodicity());
					pstmt.setString(6, job.getJobDetail().getObjectiveAbstract());
					pstmt.setTimestamp(7, new Timestamp(System.currentTimeMillis()));
					pstmt.setString(8, strUserName);
					pstmt.setTimestamp(9, new Timestamp(System.currentTimeMillis()));
					pstmt.setString(10, strUserName);					
					
				}					
				
				// Runs whichever detail statement the branch above prepared, the UPDATE or the
				// INSERT.
				pstmt.execute();	
							
				
			}	
			
			// One commit covers the job, its dependencies and its detail, in both the insert and
			// the update branch.
			connSQL.commit();
			
			// The scheduler is told only after the commit. The job ID as text goes in the name
			// slot, and the ID slot gets 0 for a new job or the job's own ID for an update. If
			// this call throws, the rows are already committed, and only the message on the
			// returned job reports the failure.
			updateJobScheduleJobWorkflow(String.valueOf(job.getJobID()), strUserName, blnNew?0:job.getJobID());

			endTime = System.currentTimeMillis();
			// Elapsed time runs from the start time set in the branch. For a new job it covers all
			// three inserts, the commit and the scheduler request.
			elapsed = endTime - startTime;

			logger.info(messageFormat("13.5", formatDuration(elapsed)));			
			
			pstmt.close();	
			
			connSQL.close();
			
			logger.debug(messageFormat("13.6"));			
		
	
		} catch(Exception ex) {
	
			// Every failure lands here, including a lock refusal. The stored message is the
			// exception's toString, that is, the class name followed by its text.
			logger.error(messageFormat("1.32", ex.toString()));			
			job.setMessage(ex.toString());
			
		}
		
		return job;
	}


	/**
	 * Copies into the JETL_H_* tables the job whose ID is in the job field, together with its
	 * dependencies, its detail and its JOB lock, stamped with the current time and user as
	 * modifier. It then deletes the job's rows in JETL_L_JOB_DEPENDENCY. It works on the caller's
	 * connection and never commits, so all copies and the delete belong to the caller's
	 * transaction. Each INSERT ... SELECT copies nothing when the source has no row.
	 */
	public void saveHistory(java.sql.Connection connSQL) throws Exception {

		// Parameters 1 and 2 take the place of the stored MODIFIED_DATE and MODIFIED_BY, so each
		// history row records who replaced that version and when. CREATED_DATE and CREATED_BY are
		// copied from the current row.
		strCommand = "INSERT INTO JETL_H_JOB (JOB_ID, JOB_NAME, JOB_GROUP_ID, " +
			"JOB_TYPE_ID, SCHEDULE, RETRY_ATTEMPTS, RETRY_INTERVAL_MINUTES, CONNECTION_ID, COMMAND, JOB_TIMEOUT_MINUTES, " +
			"JOB_TIMEOUT_IDLE_MINUTES, CREATED_DATE, CREATED_BY, MODIFIED_DATE, MODIFIED_BY, FG_ATV, " +
			"PARM1, PARM2, PARM3, PARM4, PARM5, PARM6, PARM7, PARM8, COMMENTS, FLG_KEEP_RUNNING_REFRESH, " +
			"JVM_SETTINGS, DATA_LAKE_ZONE_TYPE_ID, PRIORITY, NODE_ID, IMPORTANCE_ID, FLG_ERROR_EXPECTED) SELECT JOB_ID, JOB_NAME, JOB_GROUP_ID, " +
			"JOB_TYPE_ID, SCHEDULE, RETRY_ATTEMPTS, RETRY_INTERVAL_MINUTES, CONNECTION_ID, COMMAND, JOB_TIMEOUT_MINUTES, " +
			"JOB_TIMEOUT_IDLE_MINUTES, CREATED_DATE, CREATED_BY, ?, ?, FG_ATV, " +
			"PARM1, PARM2, PARM3, PARM4, PARM5, PARM6, PARM7, PARM8, COMMENTS, FLG_KEEP_RUNNING_REFRESH, " +
			"JVM_SETTINGS, DATA_LAKE_ZONE_TYPE_ID, PRIORITY, NODE_ID, IMPORTANCE_ID, FLG_ERROR_EXPECTED FROM JETL_T_JOB WHERE JOB_ID = ?";
		logger.debug(JiangUtilsV2.messageFormat("13.4", strCommand)); 
		PreparedStatement pstmt = connSQL.prepareStatement(strCommand);
		pstmt.setTimestamp(1, new Timestamp(System.currentTimeMillis()));
		pstmt.setString(2, strUserName);
		pstmt.setInt(3, job.getJobID());
	    startTime = System.currentTimeMillis(); 
	    pstmt.execute();
		endTime = System.currentTimeMillis();
		elapsed = endTime - startTime;
		logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));
		pstmt.close();
		
		// The statement gives no column list, so it depends on JETL_H_JOB_DEPENDENCY having the
		// same eight columns in the same order as this select.
		strCommand = "INSERT INTO JETL_H_JOB_DEPENDENCY " +
					 "SELECT JOB_ID, JOB_ID_DEPENDENCY, CREATED_DATE, CREATED_BY, ?, ?, STATUS, " + 
				 	 "CONDITION_TYPE FROM JETL_L_JOB_DEPENDENCY WHERE JOB_ID = ?";
		logger.debug(JiangUtilsV2.messageFormat("13.4", strCommand)); 
		pstmt = connSQL.prepareStatement(strCommand);
		pstmt.setTimestamp(1, new Timestamp(System.currentTimeMillis()));
		pstmt.setString(2, strUserName);
		pstmt.setInt(3, job.getJobID());
	    startTime = System.currentTimeMillis(); 
	    pstmt.execute();
		endTime = System.currentTimeMillis();
		elapsed = endTime - startTime;
		logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));
		pstmt.close();

		strCommand = "INSERT INTO JETL_H_JOB_DETAIL " +
					 "SELECT JOB_ID, SOURCE_RESPONSIBLE, SOURCE_AREA_RESPONSIBLE, ACTUATION_PROCESS, FILE_PERIODICITY, OBJECTIVE_ABSTRACT, CREATED_DATE, " + 
				 	 "CREATED_BY, ?, ? FROM JETL_T_JOB_DETAIL WHERE JOB_ID = ?";
		logger.debug(JiangUtilsV2.messageFormat("13.4", strCommand)); 
		pstmt = connSQL.prepareStatement(strCommand);
		pstmt.setTimestamp(1, new Timestamp(System.currentTimeMillis()));
		pstmt.setString(2, strUserName);
		pstmt.setInt(3, job.getJobID());
	    startTime = System.currentTimeMillis(); 
	    pstmt.execute();
	    // The number of copied detail rows is how save learns whether this job has a detail row;
	    // see intBlnJobDetail.
	    intBlnJobDetail = pstmt.getUpdateCount();
		endTime = System.currentTimeMillis();
		elapsed = endTime - startTime;
		logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));
		pstmt.close();
		
		// Only locks whose type description is JOB are copied. The filter on B.SHDESC drops lock
		// rows of other object types that share this object ID.
		strCommand = "INSERT INTO JETL_H_OBJECT_LOCK " +
					 "SELECT A.OBJECT_ID, A.CREATED_DATE, A.CREATED_BY, ?, ?, A.REASON_LOCK_ID, A.DESCRIPTION_LOCK, A.OBJECT_TYPE_ID " + 
				 	 "FROM JETL_T_OBJECT_LOCK A " +
					 "LEFT OUTER JOIN JETL_R_OBJECT_TYPE B ON A.OBJECT_TYPE_ID = B.OBJECT_TYPE_ID " + 
 					 "WHERE OBJECT_ID = ? AND B.SHDESC = 'JOB'";
		logger.debug(JiangUtilsV2.messageFormat("13.4", strCommand)); 
		pstmt = connSQL.prepareStatement(strCommand);
		pstmt.setTimestamp(1, new Timestamp(System.currentTimeMillis()));
		pstmt.setString(2, strUserName);
		pstmt.setInt(3, job.getJobID());
	    startTime = System.currentTimeMillis(); 
	    pstmt.execute();
		endTime = System.currentTimeMillis();
		elapsed = endTime - startTime;
		logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));
		pstmt.close();

		// The delete comes after the copies, so the dependency history above captures the rows
		// before they are removed.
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


	}
	
	/**
	 * Returns up to maxRecords jobs, ordered by name, as a JSON array, each with its dependency
	 * list. If a query fails midway, the jobs read so far are still serialized. Each job costs one
	 * extra dependency query on the same connection.
	 */
	public String getAllJSON() {

		String strReturn = "";

	    try {

			LinkedList<Job> lstJob = new LinkedList<Job>();

			try (java.sql.Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE)) {

				connSQL.setAutoCommit(false);
				
				Statement stmt = connSQL.createStatement();

				// Left joins keep jobs that lack a user, detail, type, group, lock or importance
				// row; the joined columns then read as null. FLG_LOCKED is Y when a JOB-type lock
				// row exists for the job.
				String strSQL = "SELECT A.JOB_ID, A.JOB_NAME, A.JOB_GROUP_ID, A.JOB_TYPE_ID, A.SCHEDULE, A.RETRY_ATTEMPTS, " + 
								"A.RETRY_INTERVAL_MINUTES, A.CONNECTION_ID, A.COMMAND, A.JOB_TIMEOUT_MINUTES, A.JOB_TIMEOUT_IDLE_MINUTES, A.FG_ATV, " + 
								"A.PARM1, A.PARM2, A.PARM3, A.PARM4, PARM5, A.PARM6, A.PARM7, A.PARM8, A.CREATED_DATE, " +
								"A.CREATED_BY, A.MODIFIED_DATE, A.MODIFIED_BY, A.COMMENTS, A.FLG_KEEP_RUNNING_REFRESH, " +  
								"A.JVM_SETTINGS, E.SHDESC JOB_TYPE, F.SHDESC JOB_GROUP, A.DATA_LAKE_ZONE_TYPE_ID, A.PRIORITY, A.NODE_ID, A.IMPORTANCE_ID, " + 
								"A.FLG_ERROR_EXPECTED, I.SHDESC IMPORTANCE, B.FULL_NAME CREATED_BY_FULL_NAME, C.FULL_NAME MODIFIED_BY_FULL_NAME, D.SOURCE_RESPONSIBLE, " +
								"D.SOURCE_AREA_RESPONSIBLE, D.ACTUATION_PROCESS, D.FILE_PERIODICITY, D.OBJECTIVE_ABSTRACT, "+
								"CASE WHEN G.OBJECT_ID IS NOT NULL THEN 'Y' ELSE 'N' END FLG_LOCKED " +
								" FROM " +
									"JETL_T_JOB A " +
								"LEFT OUTER JOIN JETL_T_USER B ON A.CREATED_BY = B.LOGIN " +
								"LEFT OUTER JOIN JETL_T_USER C ON A.MODIFIED_BY = C.LOGIN " + 
								"LEFT OUTER JOIN JETL_T_JOB_DETAIL D ON A.JOB_ID = D.JOB_ID " +
								"LEFT OUTER JOIN JETL_R_JOB_TYPE E ON A.JOB_TYPE_ID = E.JOB_TYPE_ID " +
								"LEFT OUTER JOIN JETL_R_JOB_GROUP F ON A.JOB_GROUP_ID = F.JOB_GROUP_ID " +
								"LEFT OUTER JOIN JETL_T_OBJECT_LOCK G ON A.JOB_ID = G.OBJECT_ID AND " +
								"G.OBJECT_TYPE_ID = (SELECT H.OBJECT_TYPE_ID FROM JETL_R_OBJECT_TYPE H WHERE H.SHDESC = 'JOB') " + 
								"LEFT OUTER JOIN JETL_R_IMPORTANCE I ON A.IMPORTANCE_ID = I.IMPORTANCE_ID " + 
								"WHERE 1=1 ORDER BY A.JOB_NAME";
				ResultSet rsConexao = stmt.executeQuery(strSQL);

				int countRecords = 0;

				while (rsConexao.next()) {

					Job job = new Job();
					job.setJobID(rsConexao.getInt("JOB_ID"));
					job.setJobName(rsConexao.getString("JOB_NAME"));
					job.setJobGroupID(rsConexao.getInt("JOB_GROUP_ID"));
					job.setJobGroup(rsConexao.getString("JOB_GROUP"));
					job.setJobTypeID(rsConexao.getInt("JOB_TYPE_ID"));
					job.setJobType(rsConexao.getString("JOB_TYPE"));
					job.setSchedule(rsConexao.getString("SCHEDULE"));
					job.setRetryAttempts(rsConexao.getInt("RETRY_ATTEMPTS"));
					job.setRetryIntervalMinutes(rsConexao.getInt("RETRY_INTERVAL_MINUTES"));
					// Flag mapping: a stored S becomes Y, null becomes N, and any other value
					// passes through unchanged.
					job.setFlgErrorExpected(rsConexao.getString("FLG_ERROR_EXPECTED") != null && rsConexao.getString("FLG_ERROR_EXPECTED").equals("S") ? "Y" : rsConexao.getString("FLG_ERROR_EXPECTED") == null ? "N" : rsConexao.getString("FLG_ERROR_EXPECTED"));
					job.setDataLakeZoneTypeID(rsConexao.getInt("DATA_LAKE_ZONE_TYPE_ID"));
					job.setNodeID(rsConexao.getInt("NODE_ID"));
					job.setPriority(rsConexao.getInt("PRIORITY"));
					job.setImportanceID(rsConexao.getInt("IMPORTANCE_ID"));
					job.setImportance(rsConexao.getString("IMPORTANCE") == null ? "" : rsConexao.getString("IMPORTANCE"));
					job.setConnectionID(rsConexao.getInt("CONNECTION_ID"));
					job.setCommand(rsConexao.getString("COMMAND"));
					job.setJobTimeoutMinutes(rsConexao.getInt("JOB_TIMEOUT_MINUTES"));
					job.setJobTimeoutIdleMinutes(rsConexao.getInt("JOB_TIMEOUT_IDLE_MINUTES"));
					job.setCreatedDate(rsConexao.getTimestamp("CREATED_DATE"));
					job.setCreatedBy(rsConexao.getString("CREATED_BY"));
					job.setCreatedByFullName(rsConexao.getString("CREATED_BY_FULL_NAME"));
					job.setModifiedDate(rsConexao.getTimestamp("MODIFIED_DATE"));
					job.setModifiedBy(rsConexao.getString("MODIFIED_BY"));
					job.setModifiedByFullName(rsConexao.getString("MODIFIED_BY_FULL_NAME"));
					// A stored S becomes Y. Unlike the flag above, null stays null.
					job.setFgAtv(rsConexao.getString("FG_ATV") != null && rsConexao.getString("FG_ATV").equals("S") ? "Y" : rsConexao.getString("FG_ATV"));
					job.setParm1(rsConexao.getString("PARM1"));
					job.setParm2(rsConexao.getString("PARM2"));
					job.setParm3(rsConexao.getString("PARM3"));
					job.setParm4(rsConexao.getString("PARM4"));
					job.setParm5(rsConexao.getString("PARM5"));
					job.setParm6(rsConexao.getString("PARM6"));
					job.setParm7(rsConexao.getString("PARM7"));
					job.setParm8(rsConexao.getString("PARM8"));
					job.setComments(rsConexao.getString("COMMENTS"));
					job.setFlgKeepRunningRefresh(rsConexao.getString("FLG_KEEP_RUNNING_REFRESH"));
					job.setJvmSettings(rsConexao.getString("JVM_SETTINGS"));
					job.setFlgLocked(rsConexao.getString("FLG_LOCKED"));
					ArrayList<JobDependency> lstJobDependency = new ArrayList<JobDependency>();
					// The status text is computed in SQL: 2, 3, 4, 5 and 6 get a name, and
					// anything else an empty string. The inner join on C drops dependencies whose
					// target job no longer exists in JETL_T_JOB.
					strSQL =    "SELECT B.JOB_ID, B.JOB_ID_DEPENDENCY, C.JOB_NAME JOB_DEPENDENCY, " +
								"B.STATUS, " + 
								"RTRIM(CASE" +
								" WHEN B.STATUS = 2 THEN 'EXECUTANDO'" + 
								" WHEN B.STATUS = 3 THEN 'OK'" + 
								" WHEN B.STATUS = '4' THEN 'ERROR'" + 
								" WHEN B.STATUS = '5' THEN 'ERROR_RETRY'" + 
								" WHEN B.STATUS = '6' THEN 'ERROR_EXPECTED'" + 
								" ELSE '' END) SHDESC_STATUS, B.CONDITION_TYPE, B.CREATED_DATE, B.CREATED_BY, B.MODIFIED_DATE, B.MODIFIED_BY " +
								"FROM " + 
									"JETL_T_JOB A " + 
								"INNER JOIN " +
									"JETL_L_JOB_DEPENDENCY B ON A.JOB_ID = B.JOB_ID " +
								"INNER JOIN " +
									"JETL_T_JOB C ON B.JOB_ID_DEPENDENCY = C.JOB_ID " + 
								"WHERE A.JOB_ID = ?"; 
					PreparedStatement pstmt2 = connSQL.prepareStatement(strSQL);
					// The dependency query is keyed by the current outer row's JOB_ID. The outer
					// result set stays open while this query runs on the same connection.
					pstmt2.setInt(1, rsConexao.getInt("JOB_ID"));
					ResultSet rsConexao2 = pstmt2.executeQuery();
					while (rsConexao2.next()) {
						lstJobDependency.add(new JobDependency(rsConexao2.getInt("JOB_ID"), rsConexao2.getInt("JOB_ID_DEPENDENCY"), rsConexao2.getString("JOB_DEPENDENCY"), rsConexao2.getTimestamp("CREATED_DATE"), rsConexao2.getString("CREATED_BY"), rsConexao2.getTimestamp("MODIFIED_DATE"), rsConexao2.getString("MODIFIED_BY"), rsConexao2.getInt("STATUS"), rsConexao2.getString("SHDESC_STATUS"), rsConexao2.getString("CONDITION_TYPE")));
					}
					rsConexao2.close();
					rsConexao2 = null;
					pstmt2.close();
					pstmt2 = null;
					job.setJobDependency(lstJobDependency);
					lstJob.add(job);
					countRecords++;
					// Checked after the add, so with maxRecords at 100 the list holds at most 100
					// jobs.
					if (countRecords >= maxRecords) {
						break;
					}
				}
				rsConexao.close();
				rsConexao = null;
				stmt.close();
				stmt = null;
			} catch(Exception ex) {
		 		logger.error("Error - " + ex.toString());
			}

			// Serializes whatever was collected. A failure above yields the jobs read before it,
			// or [] if none were read.
			strReturn = gson.toJson(lstJob);

	    } catch (Throwable thrown) {
	    	// Anything that escapes, including Errors, is rethrown unchanged through rethrow.
	    	throw rethrow(thrown);
	    }

		return strReturn;

	}
	
	
	/**
	 * Builds one SQL query from the filter map, binds its placeholders in a second pass and
	 * returns the matching jobs as JSON, each with its dependencies and detail. Optional keys
	 * switch the source to the history tables (modifiedDate), add error joins (daysWithError,
	 * errorType) or send the query to another stored connection (jetlServerConnectionID). Filter
	 * values that are null or empty strings are ignored.
	 */
	public String getByFilterJSON(LinkedHashMap mapJsonObj) {
		try {

			LinkedList<Job> lstJob = new LinkedList<Job>();
			int intSourceConnectionID = 0;
			int intMaxRecords = maxRecords;
			
			// Starts as the base connection map. A jetlServerConnectionID replaces it with the map
			// of that stored connection.
			HashMap<String, String> mapSourceConnection = mapConnection;
			
			//Verify if there's a source connection to run the query on
			if (mapJsonObj.get("jetlServerConnectionID") != null && !mapJsonObj.get("jetlServerConnectionID").toString().equals(""))
			{			
				// This parse is outside the inner try, so a non-numeric ID throws
				// NumberFormatException, which the outer catch rethrows to the caller.
				intSourceConnectionID = Integer.parseInt(mapJsonObj.get("jetlServerConnectionID").toString());
				
				//If there's a source connection, overwrite the Map
				try 
				{
					mapSourceConnection = jUtils.getConnectionMap(intSourceConnectionID, mapConnection, mapConnection.get("homeDir"));
				} 
				catch (Exception ex) 
				{
					// If the lookup fails, the base map is kept, but intSourceConnectionID stays
					// set and is still passed to getConnection below.
					logger.error("Error getting connection -> " + ex.toString());	
				}
			}
			
			String strReturn ="";
			
			// From here on, any failure is logged and swallowed. The method then returns the jobs
			// read so far, or [].
			try (java.sql.Connection connSQL = jUtils.getConnection(intSourceConnectionID, mapSourceConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE)) {
				
				connSQL.setAutoCommit(false);
				
				String strSQL ="";
				strSQL = "SELECT A.JOB_ID, A.JOB_NAME, A.JOB_GROUP_ID, A.JOB_TYPE_ID, A.SCHEDULE, A.RETRY_ATTEMPTS, A.RETRY_INTERVAL_MINUTES, A.CONNECTION_ID, A.COMMAND, A.JOB_TIMEOUT_MINUTES, A.JOB_TIMEOUT_IDLE_MINUTES, A.FG_ATV, A.PARM1, A.PARM2, A.PARM3, A.PARM4, PARM5, A.PARM6, A.PARM7, A.PARM8, A.CREATED_DATE, A.CREATED_BY, A.MODIFIED_DATE, A.MODIFIED_BY, A.COMMENTS, A.FLG_KEEP_RUNNING_REFRESH, A.JVM_SETTINGS, A.DATA_LAKE_ZONE_TYPE_ID, A.PRIORITY, A.FLG_ERROR_EXPECTED, E.SHDESC JOB_TYPE, " +
						"A.NODE_ID, I.SHDESC JETL_NODE, A.IMPORTANCE_ID, J.SHDESC IMPORTANCE, " +
						"F.SHDESC JOB_GROUP, " +
						"H.SHDESC DATA_LAKE_ZONE_TYPE, " +
						"B.FULL_NAME CREATED_BY_FULL_NAME, C.FULL_NAME MODIFIED_BY_FULL_NAME, " +
						"D.SOURCE_RESPONSIBLE, D.SOURCE_AREA_RESPONSIBLE, D.ACTUATION_PROCESS, D.FILE_PERIODICITY, D.OBJECTIVE_ABSTRACT, CASE WHEN G.OBJECT_ID IS NOT NULL THEN 'Y' ELSE 'N' END FLG_LOCKED " + 
						" FROM ";
				
				// With modifiedDate set, the job columns come from the history table JETL_H_JOB,
				// which holds earlier versions, instead of the current JETL_T_JOB.
				if (mapJsonObj.get("modifiedDate") != null && !mapJsonObj.get("modifiedDate").toString().equals(""))
					strSQL += "JETL_H_JOB A ";
				else
					strSQL += "JETL_T_JOB A ";
				
				strSQL += "LEFT OUTER JOIN JETL_V_USER B ON A.CREATED_BY = B.LOGIN " +
						"LEFT OUTER JOIN JETL_V_USER C ON A.MODIFIED_BY = C.LOGIN " +
						"LEFT OUTER JOIN ";
				
				// In history mode, the detail comes from each job's earliest history detail row
				// modified at or after the given time; ROW_NUMBER ordered by MODIFIED_DATE keeps
				// rank 1. This adds the first placeholder, which is bound before all others.
				if (mapJsonObj.get("modifiedDate") != null && !mapJsonObj.get("modifiedDate").toString().equals(""))
					strSQL += "(SELECT DD.*, ROW_NUMBER() OVER (PARTITION BY DD.JOB_ID ORDER BY DD.MODIFIED_DATE ASC) AS ROWN FROM JETL_H_JOB_DETAIL DD WHERE DD.MODIFIED_DATE >= ?) D ON A.JOB_ID = D.JOB_ID AND D.ROWN = 1 ";
				else
					strSQL += "JETL_T_JOB_DETAIL D ON A.JOB_ID = D.JOB_ID ";
				
				
				strSQL += "LEFT OUTER JOIN JETL_R_JOB_TYPE E ON A.JOB_TYPE_ID = E.JOB_TYPE_ID " +
						"LEFT OUTER JOIN JETL_R_JOB_GROUP F ON A.JOB_GROUP_ID = F.JOB_GROUP_ID " +
						"LEFT OUTER JOIN JETL_T_OBJECT_LOCK G ON A.JOB_ID = G.OBJECT_ID AND G.OBJECT_TYPE_ID = (SELECT H.OBJECT_TYPE_ID FROM JETL_R_OBJECT_TYPE H WHERE H.SHDESC = 'JOB') " +
						"LEFT OUTER JOIN JETL_R_DATA_LAKE_ZONE_TYPE H ON A.DATA_LAKE_ZONE_TYPE_ID = H.DATA_LAKE_ZONE_TYPE_ID " +
						"LEFT OUTER JOIN JETL_R_NODE I ON A.NODE_ID = I.NODE_ID " +
						"LEFT OUTER JOIN JETL_R_IMPORTANCE J ON A.IMPORTANCE_ID = J.IMPORTANCE_ID ";
				
				// Keeps only active jobs whose first error since their last OK run, within the
				// last 30 days, is exactly the requested number of days old.
				if (mapJsonObj.get("daysWithError") != null && !mapJsonObj.get("daysWithError").toString().equals(""))
				{	
					// Raised to 999 for this call only.
					intMaxRecords = 999;
					// The inner steps work per job, over log rows since midnight 30 days ago. They
					// take the latest OK time (status 3) and the latest error time (status 4 or
					// 5). They find the earliest error created after that OK, or after the window
					// start when there was none. They keep jobs whose latest error is later than
					// that reference. Finally they compare DATEDIFF from that first error to now
					// with the bound value, so a job failing since three days ago matches
					// daysWithError 3.
					strSQL += "INNER JOIN (SELECT AA.JOB_ID, DATEDIFF(NOW(), AA.MIN_CREATED_DATE_ERROR) DAYS_WITHOUT_OK\r\n" + 
							"\tFROM (\t\r\n" + 
							"\t\t\tSELECT AAA.JOB_ID, AAA.MAX_MODIFIED_DATE_OK, AAA.MAX_MODIFIED_DATE_ERROR, MIN(AAB.CREATED_DATE) MIN_CREATED_DATE_ERROR\r\n" + 
							"\t\t\tFROM (\r\n" + 
							"\t\t\t\tSELECT AAAA.JOB_ID\r\n" + 
							"\t\t\t\t\t, MAX(CASE WHEN AAAA.STATUS = 3 THEN AAAA.MODIFIED_DATE  ELSE NULL END) MAX_MODIFIED_DATE_OK\r\n" + 
							"\t\t\t\t\t, MAX(CASE WHEN AAAA.STATUS IN (4,5) THEN AAAA.MODIFIED_DATE ELSE NULL END) MAX_MODIFIED_DATE_ERROR\t\t\t\t\t\r\n" + 
							"\t\t\t\tFROM JETL_E_JOB_LOG AAAA \r\n" + 
							"\t\t\t\tWHERE AAAA.CREATED_DATE BETWEEN CAST(CONCAT(DATE_FORMAT(ADDDATE(NOW(), -30),'%Y-%m-%d'),' 00:00:00') AS DATETIME) AND NOW()\r\n" + 
							"\t\t\t\tGROUP BY AAAA.JOB_ID\r\n" + 
							"\t\t\t) AAA \r\n" + 
							"\t\t\tLEFT OUTER JOIN JETL_E_JOB_LOG AAB ON AAA.JOB_ID = AAB.JOB_ID AND AAB.STATUS IN (4,5) AND AAB.CREATED_DATE > IFNULL(AAA.MAX_MODIFIED_DATE_OK, CAST(CONCAT(DATE_FORMAT(ADDDATE(NOW(), -30),'%Y-%m-%d'),' 00:00:00') AS DATETIME))\r\n" + 
							"\t\t\tGROUP BY AAA.JOB_ID, AAA.MAX_MODIFIED_DATE_OK, AAA.MAX_MODIFIED_DATE_ERROR\r\n" + 
							"\t) AA \r\n" + 
							"\tINNER JOIN JETL_T_JOB AB ON AA.JOB_ID = AB.JOB_ID AND AB.FG_ATV = 'S' \r\n" + 
							"\tWHERE IFNULL(AA.MAX_MODIFIED_DATE_OK, AA.MIN_CREATED_DATE_ERROR) < AA.MAX_MODIFIED_DATE_ERROR\r\n" + 
							" AND DATEDIFF(NOW(), AA.MIN_CREATED_DATE_ERROR) = ?) JOBS_DAYS_ERROR ON A.JOB_ID = JOBS_DAYS_ERROR.JOB_ID ";
				}
				
				// Adds a join that classifies each job's most recent error log row by the
				// conditions stored in JETL_R_ERROR_TYPE. Only jobs whose class equals the bound
				// errorType are kept.
				if (mapJsonObj.get("errorType") != null && !mapJsonObj.get("errorType").toString().equals(""))
				{	
					intMaxRecords = 999;
					strSQL += "INNER JOIN (\tSELECT AA.JOB_ID, \r\n" + 
							"  CASE \r\n";
					
					//Build the error type CASE branches from the table
					Statement stmtErrorType = connSQL.createStatement();
					// Rows are read in ORDER_MESSAGE order, and CASE takes the first WHEN that
					// holds, so the lower ORDER_MESSAGE wins when several conditions match.
					// DS_QUERY is pasted in as SQL text and can refer to the aliases AA, AB and AC
					// defined below.
					ResultSet rsErrorType = stmtErrorType.executeQuery("SELECT ERROR_TYPE_ID, SHDESC, DS_QUERY, ORDER_MESSAGE FROM JETL_R_ERROR_TYPE ORDER BY ORDER_MESSAGE");
					boolean blnAtLeastOne = false;
					while (rsErrorType.next()) 
					{
						blnAtLeastOne = true;
						strSQL +=  "\t\t  WHEN "+rsErrorType.getString("DS_QUERY")+" THEN '"+rsErrorType.getString("SHDESC")+"'\r\n";
					}
					rsErrorType.close(); rsErrorType = null;
					stmtErrorType.close(); stmtErrorType = null;
					
					// A CASE needs at least one WHEN. This never-true branch keeps the SQL valid
					// when the table is empty, and every job then falls to OTHER.
					if (!blnAtLeastOne)
						strSQL +=  "\t\t  WHEN 1 != 1 THEN 'NA'\r\n";
					
					
					// Only the error log row with the highest PSEQ in the window is joined as AC.
					// Only jobs whose latest error is later than their latest OK are kept; with no
					// OK, the window start of 23:59:59 on the day 30 days back is used instead.
					strSQL += "\t  \t ELSE 'OTHER' \r\n" + 
							"  END ERROR_TYPE \r\n" + 
							"\tFROM (\r\n" + 
							"\tSELECT AAA.JOB_ID\r\n" + 
							"\t\t, MAX(CASE WHEN AAA.STATUS = 3 THEN AAA.MODIFIED_DATE  ELSE NULL END) MAX_MODIFIED_DATE_OK\r\n" + 
							"\t\t, MAX(CASE WHEN AAA.STATUS IN (4,5) THEN AAA.MODIFIED_DATE ELSE NULL END) MAX_MODIFIED_DATE_ERROR\r\n" + 
							"\t\t, MAX(CASE WHEN AAA.STATUS IN (4,5) THEN AAA.PSEQ ELSE NULL END) MAX_PSEQ_ERROR\r\n" + 
							"\tFROM JETL_E_JOB_LOG AAA \r\n" + 
							"\tWHERE AAA.CREATED_DATE BETWEEN CAST(CONCAT(DATE_FORMAT(ADDDATE(NOW(), -30),'%Y-%m-%d'),' 23:59:59') AS DATETIME) AND NOW()\r\n" + 
							"\tGROUP BY AAA.JOB_ID\r\n" + 
							"\t) AA \r\n" + 
							"\tINNER JOIN JETL_T_JOB AB ON AA.JOB_ID = AB.JOB_ID \r\n" + 
							" INNER JOIN JETL_E_JOB_LOG AC ON AA.JOB_ID = AC.JOB_ID AND AA.MAX_PSEQ_ERROR = AC.PSEQ \r\n" + 
							"\tWHERE IFNULL(AA.MAX_MODIFIED_DATE_OK, CAST(CONCAT(DATE_FORMAT(ADDDATE(NOW(), -30),'%Y-%m-%d'),' 23:59:59') AS DATETIME)) < AA.MAX_MODIFIED_DATE_ERROR\r\n" + 
							"";
					
					strSQL += ") JOBS_ERROR_TYPE ON A.JOB_ID = JOBS_ERROR_TYPE.JOB_ID AND JOBS_ERROR_TYPE.ERROR_TYPE = ? ";
				}
				
				
				strSQL += "WHERE 1=1 ";
				// First pass: appends one condition per recognised key, in the map's iteration
				// order. The binding pass below walks the same keys in the same order and must
				// recognise exactly the same set, or the placeholders shift. Unknown keys add
				// nothing.
				for (Object strKeyJson : mapJsonObj.keySet() ) 
				{
					if (mapJsonObj.get(strKeyJson) != null && !mapJsonObj.get(strKeyJson).toString().equals(""))
					{
						if (strKeyJson.toString().equals("jobID"))
						{
							// The continue skips the remaining key tests once one has matched. The
							// binding loop gets the same effect from its else-if chain.
							strSQL += " AND A.JOB_ID = ?";	
							continue;
						}
						if (strKeyJson.toString().equals("jobName"))
						{
							// jobName and jobGroupName are bound with % on both sides, so they
							// match anywhere in the text: sales matches DAILY_SALES_LOAD.
							strSQL += " AND A.JOB_NAME LIKE ?";	
							continue;
						}
						if (strKeyJson.toString().equals("jobType"))
						{
							strSQL += " AND A.JOB_TYPE_ID = ?";
							continue;
						}
						if (strKeyJson.toString().equals("jobGroup"))
						{
							strSQL += " AND A.JOB_GROUP_ID = ?";
							continue;
						}
						if (strKeyJson.toString().equals("jobGroupName"))
						{
							strSQL += " AND F.SHDESC LIKE ?";
							continue;
						}
						if (strKeyJson.toString().equals("jobActive"))
						{
							strSQL += " AND A.FG_ATV = ?";
							continue;
						}
						if (strKeyJson.toString().equals("jobKeepRunningOnRefresh"))
						{
							strSQL += " AND A.FLG_KEEP_RUNNING_REFRESH = ?";
							continue;
						}
						if (strKeyJson.toString().equals("jobTypeName"))
						{
							strSQL += " AND E.SHDESC = ?";
							continue;
						}
						if (strKeyJson.toString().equals("jobCommand"))
						{
							strSQL += " AND A.COMMAND = ?";
							continue;
						}
						if (strKeyJson.toString().equals("jobImportance"))
						{
							strSQL += " AND A.IMPORTANCE_ID = ?";
							continue;
						}
						// In history mode, modifiedDate also adds this second condition. The value
						// is therefore bound twice: once for the detail subquery and once here.
						if (strKeyJson.toString().equals("modifiedDate"))
						{
							strSQL += " AND A.MODIFIED_DATE = ?";
							continue;
						}

						if (strKeyJson.toString().equals("flgErrorExpected"))
						{
							strSQL += " AND A.FLG_ERROR_EXPECTED = ?";
						}
					}
				}
				// intMaxRecords is 100 unless an error filter raised it to 999. It is an int, so
				// it is concatenated into the text rather than bound.
				strSQL += " LIMIT " + intMaxRecords;
				PreparedStatement pstmt = connSQL.prepareStatement(strSQL);
				// Binding follows the order of the placeholders in the text: modifiedDate for the
				// detail subquery, then daysWithError, then errorType, then the WHERE keys. For
				// example, {jobName: sales, jobActive: S} gives ... WHERE 1=1 AND A.JOB_NAME LIKE
				// ? AND A.FG_ATV = ? LIMIT 100, with %sales% bound as 1 and S as 2.
				int countParameters = 1;
				
				if (mapJsonObj.get("modifiedDate") != null && !mapJsonObj.get("modifiedDate").toString().equals("")) 
				{
					// The text must have the form yyyy-MM-dd HH:mm:ss. Otherwise parse throws
					// ParseException, which the inner catch logs, and [] is returned.
					pstmt.setTimestamp(countParameters, new java.sql.Timestamp(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(mapJsonObj.get("modifiedDate").toString()).getTime()));
					countParameters++;
				}

				if (mapJsonObj.get("daysWithError") != null && !mapJsonObj.get("daysWithError").toString().equals(""))
				{
					pstmt.setInt(countParameters, Integer.parseInt(mapJsonObj.get("daysWithError").toString()));
					countParameters++;
				}

				if (mapJsonObj.get("errorType") != null && !mapJsonObj.get("errorType").toString().equals(""))
				{
					pstmt.setString(countParameters, mapJsonObj.get("errorType").toString());
					countParameters++;
				}

				for (Object strKeyJson : mapJsonObj.keySet() ) 
				{
					if (mapJsonObj.get(strKeyJson) != null && !mapJsonObj.get(strKeyJson).toString().equals(""))
					{
						if (strKeyJson.toString().equals("jobID"))
						{
								pstmt.setInt(countParameters, Integer.parseInt(mapJsonObj.get(strKeyJson).toString()));
								countParameters++;
						}
						else if (strKeyJson.toString().equals("jobName"))
						{
								pstmt.setString(countParameters, "%"+mapJsonObj.get(strKeyJson).toString()+"%");
								countParameters++;
						}
						else if (strKeyJson.toString().equals("jobType"))
						{
								pstmt.setInt(countParameters, Integer.parseInt(mapJsonObj.get(strKeyJson).toString()));
								countParameters++;
						}
						else if (strKeyJson.toString().equals("jobGroup"))
						{
								pstmt.setInt(countParameters, Integer.parseInt(mapJsonObj.get(strKeyJson).toString()));
								countParameters++;
						}
						else if (strKeyJson.toString().equals("jobGroupName"))
						{
								pstmt.setString(countParameters, "%"+mapJsonObj.get(strKeyJson).toString()+"%");
								countParameters++;
						}
						else if (strKeyJson.toString().equals("jobActive"))
						{
							pstmt.setString(countParameters, mapJsonObj.get(strKeyJson).toString());
							countParameters++;
						}
						else if (strKeyJson.toString().equals("jobKeepRunningOnRefresh"))
						{
							pstmt.setString(countParameters, mapJsonObj.get(strKeyJson).toString());
							countParameters++;
						}
						else if (strKeyJson.toString().equals("jobTypeName"))
						{
							pstmt.setString(countParameters, mapJsonObj.get(strKeyJson).toString());
							countParameters++;
						}
						else if (strKeyJson.toString().equals("jobCommand"))
						{
							pstmt.setString(countParameters, mapJsonObj.get(strKeyJson).toString());
							countParameters++;
						}
						else if (strKeyJson.toString().equals("jobImportance"))
						{
								pstmt.setInt(countParameters, Integer.parseInt(mapJsonObj.get(strKeyJson).toString()));
								countParameters++;
						}
						else if (strKeyJson.toString().equals("modifiedDate"))
						{
							pstmt.setTimestamp(countParameters, new java.sql.Timestamp(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(mapJsonObj.get(strKeyJson).toString()).getTime()));
							countParameters++;
						}
						else if (strKeyJson.toString().equals("flgErrorExpected"))
						{
							pstmt.setString(countParameters, mapJsonObj.get(strKeyJson).toString());
							countParameters++;
						}
					}
				}

				ResultSet rsConexao = pstmt.executeQuery();
				
				while (rsConexao.next()) 
				{
						Job job = new Job();
						job.setJobID(rsConexao.getInt("JOB_ID"));
						job.setJobName(rsConexao.getString("JOB_NAME"));
						job.setJobGroupID(rsConexao.getInt("JOB_GROUP_ID"));
						job.setJobGroup(rsConexao.getString("JOB_GROUP"));
						job.setJobTypeID(rsConexao.getInt("JOB_TYPE_ID"));
						job.setJobType(rsConexao.getString("JOB_TYPE"));
						job.setSchedule(rsConexao.getString("SCHEDULE"));
						job.setRetryAttempts(rsConexao.getInt("RETRY_ATTEMPTS"));
						job.setRetryIntervalMinutes(rsConexao.getInt("RETRY_INTERVAL_MINUTES"));
						// Same flag mapping as in getAllJSON: S becomes Y, null becomes N, and
						// other values pass through unchanged.
						job.setFlgErrorExpected(rsConexao.getString("FLG_ERROR_EXPECTED") != null && rsConexao.getString("FLG_ERROR_EXPECTED").equals("S") ? "Y" : rsConexao.getString("FLG_ERROR_EXPECTED") == null ? "N" : rsConexao.getString("FLG_ERROR_EXPECTED"));
						job.setDataLakeZoneTypeID(rsConexao.getInt("DATA_LAKE_ZONE_TYPE_ID"));
						job.setDataLakeZoneType(rsConexao.getString("DATA_LAKE_ZONE_TYPE"));
						job.setNodeID(rsConexao.getInt("NODE_ID"));
						job.setNode(rsConexao.getString("JETL_NODE"));
						job.setPriority(rsConexao.getInt("PRIORITY"));
						job.setImportanceID(rsConexao.getInt("IMPORTANCE_ID"));
						job.setImportance(rsConexao.getString("IMPORTANCE") == null ? "" : rsConexao.getString("IMPORTANCE"));
						job.setConnectionID(rsConexao.getInt("CONNECTION_ID"));
						job.setCommand(rsConexao.getString("COMMAND"));
						job.setJobTimeoutMinutes(rsConexao.getInt("JOB_TIMEOUT_MINUTES"));
						job.setJobTimeoutIdleMinutes(rsConexao.getInt("JOB_TIMEOUT_IDLE_MINUTES")); 
						job.setCreatedDate(rsConexao.getTimestamp("CREATED_DATE"));
						job.setCreatedBy(rsConexao.getString("CREATED_BY"));
						// A missing or empty full name falls back to the login, so the reply
						// always shows some user text when CREATED_BY is set.
						job.setCreatedByFullName(rsConexao.getString("CREATED_BY_FULL_NAME") != null && !rsConexao.getString("CREATED_BY_FULL_NAME").equals("") ? rsConexao.getString("CREATED_BY_FULL_NAME") : rsConexao.getString("CREATED_BY"));
						job.setModifiedDate(rsConexao.getTimestamp("MODIFIED_DATE"));
						job.setModifiedBy(rsConexao.getString("MODIFIED_BY"));
						job.setModifiedByFullName(rsConexao.getString("MODIFIED_BY_FULL_NAME") != null && !rsConexao.getString("MODIFIED_BY_FULL_NAME").equals("")? rsConexao.getString("MODIFIED_BY_FULL_NAME") : rsConexao.getString("MODIFIED_BY"));
						job.setFgAtv(rsConexao.getString("FG_ATV") != null && rsConexao.getString("FG_ATV").equals("S") ? "Y" : rsConexao.getString("FG_ATV"));
						job.setParm1(rsConexao.getString("PARM1"));
						job.setParm2(rsConexao.getString("PARM2"));
						job.setParm3(rsConexao.getString("PARM3"));
						job.setParm4(rsConexao.getString("PARM4"));
						job.setParm5(rsConexao.getString("PARM5"));
						job.setParm6(rsConexao.getString("PARM6"));
						job.setParm7(rsConexao.getString("PARM7"));
						job.setParm8(rsConexao.getString("PARM8"));
						job.setComments(rsConexao.getString("COMMENTS"));
						job.setFlgKeepRunningRefresh(rsConexao.getString("FLG_KEEP_RUNNING_REFRESH"));
						job.setJvmSettings(rsConexao.getString("JVM_SETTINGS"));
						job.setFlgLocked(rsConexao.getString("FLG_LOCKED"));

						//Gera a tabela de dependencies
						ArrayList<JobDependency> lstJobDependency = new ArrayList<JobDependency>();

						// Dependencies are skipped only when disableDependency is the text true.
						// In that case setJobDependency is not called, and the job keeps whatever
						// list its constructor gives it.
						if (mapJsonObj.get("disableDependency") == null || (mapJsonObj.get("disableDependency") != null && !mapJsonObj.get("disableDependency").toString().equals("true")))
						{
							// In history mode, dependency rows come from JETL_H_JOB_DEPENDENCY.
							// Both the history job row and its dependency rows must have a
							// MODIFIED_DATE equal to the outer row's MODIFIED_DATE.
							if (mapJsonObj.get("modifiedDate") != null && !mapJsonObj.get("modifiedDate").toString().equals("")) 
							{
								strSQL = 
									"SELECT B.JOB_ID, B.JOB_ID_DEPENDENCY, C.JOB_NAME JOB_DEPENDENCY, B.STATUS, RTRIM(CASE WHEN B.STATUS = 2 THEN 'EXECUTANDO' WHEN B.STATUS = 3 THEN 'OK' WHEN B.STATUS = '4' THEN 'ERROR' WHEN B.STATUS = '5' THEN 'ERROR_RETRY' WHEN B.STATUS = '6' THEN 'ERROR_EXPECTED' ELSE '' END) SHDESC_STATUS, B.CONDITION_TYPE, B.CREATED_DATE, B.CREATED_BY, B.MODIFIED_DATE, B.MODIFIED_BY " +
										"FROM JETL_H_JOB A " + 
										"INNER JOIN JETL_H_JOB_DEPENDENCY B ON A.JOB_ID = B.JOB_ID " +
										"INNER JOIN JETL_T_JOB C ON B.JOB_ID_DEPENDENCY = C.JOB_ID " +
										"WHERE A.JOB_ID = ? AND A.MODIFIED_DATE = ? AND B.MODIFIED_DATE = ?";
							}
							else
							{
								strSQL = 
										"SELECT B.JOB_ID, B.JOB_ID_DEPENDENCY, C.JOB_NAME JOB_DEPENDENCY, B.STATUS, RTRIM(CASE WHEN B.STATUS = 2 THEN 'EXECUTANDO' WHEN B.STATUS = 3 THEN 'OK' WHEN B.STATUS = '4' THEN 'ERROR' WHEN B.STATUS = '5' THEN 'ERROR_RETRY' WHEN B.STATUS = '6' THEN 'ERROR_EXPECTED' ELSE '' END) SHDESC_STATUS, B.CONDITION_TYPE, B.CREATED_DATE, B.CREATED_BY, B.MODIFIED_DATE, B.MODIFIED_BY " +
										"FROM JETL_T_JOB A " + 
									   "INNER JOIN JETL_L_JOB_DEPENDENCY B ON A.JOB_ID = B.JOB_ID " +
										"INNER JOIN JETL_T_JOB C ON B.JOB_ID_DEPENDENCY = C.JOB_ID " +
										"WHERE A.JOB_ID = ?";
							}

									
							PreparedStatement pstmt2 = connSQL.prepareStatement(strSQL);
							pstmt2.setInt(1, rsConexao.getInt("JOB_ID"));
							
							if (mapJsonObj.get("modifiedDate") != null && !mapJsonObj.get("modifiedDate").toString().equals("")) 
							{
								// Both binds use this history row's MODIFIED_DATE: the first
								// matches the history job row, the second its dependency rows.
								pstmt2.setTimestamp(2, rsConexao.getTimestamp("MODIFIED_DATE"));
								pstmt2.setTimestamp(3, rsConexao.getTimestamp("MODIFIED_DATE"));
							}
							
							ResultSet rsConexao2 = pstmt2.executeQuery();
							
							while (rsConexao2.next()) 
							{
								lstJobDependency.add(new JobDependency(rsConexao2.getInt("JOB_ID"), rsConexao2.getInt("JOB_ID_DEPENDENCY"), rsConexao2.getString("JOB_DEPENDENCY"), rsConexao2.getTimestamp("CREATED_DATE"), rsConexao2.getString("CREATED_BY"), rsConexao2.getTimestamp("MODIFIED_DATE"), rsConexao2.getString("MODIFIED_BY"), rsConexao2.getInt("STATUS"), rsConexao2.getString("SHDESC_STATUS"), rsConexao2.getString("CONDITION_TYPE")));
							}
							
							rsConexao2.close();rsConexao2 = null;
							pstmt2.close();pstmt2 = null;		
							
							job.setJobDependency(lstJobDependency);
						}
						
						//sets in JobDetail
						JobDetail jobDetail = new JobDetail(rsConexao.getInt("JOB_ID"), rsConexao.getString("SOURCE_RESPONSIBLE"), rsConexao.getString("SOURCE_AREA_RESPONSIBLE"), rsConexao.getString("ACTUATION_PROCESS"), rsConexao.getString("FILE_PERIODICITY"), rsConexao.getString("OBJECTIVE_ABSTRACT"), rsConexao.getTimestamp("CREATED_DATE"), rsConexao.getString("CREATED_BY"), rsConexao.getTimestamp("MODIFIED_DATE"), rsConexao.getString("MODIFIED_BY"));
						job.setJobDetail(jobDetail);
						
						lstJob.add(job);
				    }
				
				rsConexao.close(); rsConexao = null;
				pstmt.close(); pstmt = null;
				
			} catch (Exception ex) {
				logger.error("Error - " + ex.toString());	
			}
						
			strReturn = gson.toJson(lstJob);

			return strReturn;
		} catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}
		
	
	/**
	 * Works like getByFilterJSON but returns the list directly, always reads the current tables on
	 * the base connection, and knows only ten keys: jobID, jobName, jobType, jobGroup, jobActive,
	 * jobKeepRunningOnRefresh, jobTypeName, jobCommand, jobImportance and flgErrorExpected. Errors
	 * are logged and the jobs read so far are returned.
	 */
	public LinkedList<Job> getByFilter(LinkedHashMap pMapJsonObj) {

		String strSQL = "";

		LinkedList<Job> lstJob = new LinkedList<Job>();

		try{
			try (java.sql.Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE)) {
				connSQL.setAutoCommit(false);
				strSQL = "SELECT A.JOB_ID, A.JOB_NAME, A.JOB_GROUP_ID, A.JOB_TYPE_ID, A.SCHEDULE, A.RETRY_ATTEMPTS, A.RETRY_INTERVAL_MINUTES, A.CONNECTION_ID, A.COMMAND, A.JOB_TIMEOUT_MINUTES, A.JOB_TIMEOUT_IDLE_MINUTES, A.FG_ATV, "
						+ "A.PARM1, A.PARM2, A.PARM3, A.PARM4, PARM5, A.PARM6, A.PARM7, A.PARM8, A.CREATED_DATE, A.CREATED_BY, A.MODIFIED_DATE, A.MODIFIED_BY, "
						+ "A.COMMENTS, A.FLG_KEEP_RUNNING_REFRESH, A.JVM_SETTINGS, A.DATA_LAKE_ZONE_TYPE_ID, A.PRIORITY, E.SHDESC JOB_TYPE, A.NODE_ID, I.SHDESC JETL_NODE, A.IMPORTANCE_ID, A.FLG_ERROR_EXPECTED, "
						+ "J.SHDESC IMPORTANCE, F.SHDESC JOB_GROUP, H.SHDESC DATA_LAKE_ZONE_TYPE, B.FULL_NAME CREATED_BY_FULL_NAME, C.FULL_NAME MODIFIED_BY_FULL_NAME, D.SOURCE_RESPONSIBLE, D.SOURCE_AREA_RESPONSIBLE, D.ACTUATION_PROCESS, D.FILE_PERIODICITY, D.OBJECTIVE_ABSTRACT, CASE WHEN G.OBJECT_ID IS NOT NULL THEN 'Y' ELSE 'N' END FLG_LOCKED "
						+ " FROM JETL_T_JOB A LEFT OUTER JOIN JETL_T_USER B "
						+ "ON A.CREATED_BY = B.LOGIN LEFT OUTER JOIN JETL_T_USER C ON A.MODIFIED_BY = C.LOGIN "  
						+ "LEFT OUTER JOIN JETL_T_JOB_DETAIL D ON A.JOB_ID = D.JOB_ID LEFT OUTER JOIN JETL_R_JOB_TYPE E ON A.JOB_TYPE_ID = E.JOB_TYPE_ID "
						+ "LEFT OUTER JOIN JETL_R_JOB_GROUP F ON A.JOB_GROUP_ID = F.JOB_GROUP_ID "
						+ "LEFT OUTER JOIN JETL_T_OBJECT_LOCK G ON A.JOB_ID = G.OBJECT_ID AND G.OBJECT_TYPE_ID = (SELECT H.OBJECT_TYPE_ID FROM JETL_R_OBJECT_TYPE H WHERE H.SHDESC = 'JOB') " 
						+ "LEFT OUTER JOIN JETL_R_DATA_LAKE_ZONE_TYPE H ON A.DATA_LAKE_ZONE_TYPE_ID = H.DATA_LAKE_ZONE_TYPE_ID "
						+ "LEFT OUTER JOIN JETL_R_NODE I ON A.NODE_ID = I.NODE_ID "
						+ "LEFT OUTER JOIN JETL_R_IMPORTANCE J ON A.IMPORTANCE_ID = J.IMPORTANCE_ID "
						+ "WHERE 1=1 ";


				// Placeholders are appended in the map's key order. The binding loop below walks
				// the same keySet with the same else-if chain, so the numbers line up.
				for (Object strKeyJson : pMapJsonObj.keySet()) {

					if (pMapJsonObj.get(strKeyJson) != null && !pMapJsonObj.get(strKeyJson).toString().equals("")) {
						if (strKeyJson.toString().equals("jobID")) {
							strSQL += " AND A.JOB_ID = ?";
						}
						else if (strKeyJson.toString().equals("jobName")) {
							strSQL += " AND A.JOB_NAME LIKE ?";
						}
						else if (strKeyJson.toString().equals("jobType")) {
							strSQL += " AND A.JOB_TYPE_ID = ?";
						}
						else if (strKeyJson.toString().equals("jobGroup")) {
							strSQL += " AND A.JOB_GROUP_ID = ?";
						}
						else if (strKeyJson.toString().equals("jobActive")) {
							strSQL += " AND A.FG_ATV = ?";
						}
						else if (strKeyJson.toString().equals("jobKeepRunningOnRefresh")) {
							strSQL += " AND A.FLG_KEEP_RUNNING_REFRESH = ?";
						}
						else if (strKeyJson.toString().equals("jobTypeName")) {
							strSQL += " AND E.SHDESC = ?";
						}
						else if (strKeyJson.toString().equals("jobCommand")) {
							strSQL += " AND A.COMMAND = ?";
						}
						else if (strKeyJson.toString().equals("jobImportance")) {
							strSQL += " AND A.IMPORTANCE_ID = ?";
						}
						else if (strKeyJson.toString().equals("flgErrorExpected")) {
							strSQL += " AND A.FLG_ERROR_EXPECTED = ?";
						}
					}
				}

				// There is no LIMIT here. The cap is applied while reading, after the rows are
				// ordered by name.
				strSQL += " ORDER BY A.JOB_NAME";

				// USO DO PSTMT
				int countParameters = 1; 
				PreparedStatement pstmt = connSQL.prepareStatement(strSQL);

				for (Object strKeyJson : pMapJsonObj.keySet()) {
					if (pMapJsonObj.get(strKeyJson) != null && !pMapJsonObj.get(strKeyJson).toString().equals("")) {
						if (strKeyJson.toString().equals("jobID")) {
							// Integer keys must hold whole numbers as text. jobID abc throws
							// NumberFormatException, which the catch below logs, and an empty list
							// is returned.
							pstmt.setInt(countParameters, Integer.parseInt(pMapJsonObj.get(strKeyJson).toString()));
							countParameters += 1;
						}
						else if (strKeyJson.toString().equals("jobName")) {
							pstmt.setString(countParameters, "%"+pMapJsonObj.get(strKeyJson).toString()+"%");
							countParameters += 1;
						}
						else if (strKeyJson.toString().equals("jobType")) {
							pstmt.setInt(countParameters, Integer.parseInt(pMapJsonObj.get(strKeyJson).toString()));
							countParameters += 1;
						}
						else if (strKeyJson.toString().equals("jobGroup")) {
							pstmt.setInt(countParameters, Integer.parseInt(pMapJsonObj.get(strKeyJson).toString()));
							countParameters += 1;
						}
						else if (strKeyJson.toString().equals("jobActive")) {
							pstmt.setString(countParameters, pMapJsonObj.get(strKeyJson).toString());
							countParameters += 1;
						}
						else if (strKeyJson.toString().equals("jobKeepRunningOnRefresh")) {
							pstmt.setString(countParameters, pMapJsonObj.get(strKeyJson).toString());
							countParameters += 1;
						}
						else if (strKeyJson.toString().equals("jobTypeName")) {
							pstmt.setString(countParameters, pMapJsonObj.get(strKeyJson).toString());
							countParameters += 1;
						}
						else if (strKeyJson.toString().equals("jobCommand")) {
							pstmt.setString(countParameters, pMapJsonObj.get(strKeyJson).toString());
							countParameters += 1;
						}
						else if (strKeyJson.toString().equals("jobImportance")) {
							pstmt.setInt(countParameters, Integer.parseInt(pMapJsonObj.get(strKeyJson).toString()));
							countParameters += 1;
						}
						else if (strKeyJson.toString().equals("flgErrorExpected")) {
							pstmt.setString(countParameters, pMapJsonObj.get(strKeyJson).toString());
							countParameters += 1;
						}
					}
				}

				// EXECUTANDO O PSTMT E ARMAZENANDO NO RS
				ResultSet rsConexao = pstmt.executeQuery();
				
				int countRecords = 0;

				while (rsConexao.next()) {
					Job job = new Job();
					job.setJobID(rsConexao.getInt("JOB_ID"));
					job.setJobName(rsConexao.getString("JOB_NAME"));
					job.setJobGroupID(rsConexao.getInt("JOB_GROUP_ID"));
					job.setJobGroup(rsConexao.getString("JOB_GROUP"));
					job.setJobTypeID(rsConexao.getInt("JOB_TYPE_ID"));
					job.setJobType(rsConexao.getString("JOB_TYPE"));
					job.setSchedule(rsConexao.getString("SCHEDULE"));
					job.setRetryAttempts(rsConexao.getInt("RETRY_ATTEMPTS"));
					job.setRetryIntervalMinutes(rsConexao.getInt("RETRY_INTERVAL_MINUTES"));
					job.setFlgErrorExpected(rsConexao.getString("FLG_ERROR_EXPECTED") != null && rsConexao.getString("FLG_ERROR_EXPECTED").equals("S") ? "Y" 
							: rsConexao.getString("FLG_ERROR_EXPECTED") == null ? "N" : rsConexao.getString("FLG_ERROR_EXPECTED"));
					job.setDataLakeZoneTypeID(rsConexao.getInt("DATA_LAKE_ZONE_TYPE_ID"));
					job.setDataLakeZoneType(rsConexao.getString("DATA_LAKE_ZONE_TYPE"));
					job.setNodeID(rsConexao.getInt("NODE_ID"));
					job.setNode(rsConexao.getString("JETL_NODE"));
					job.setPriority(rsConexao.getInt("PRIORITY"));
					job.setImportanceID(rsConexao.getInt("IMPORTANCE_ID"));
					job.setImportance(rsConexao.getString("IMPORTANCE") == null ? "" : rsConexao.getString("IMPORTANCE"));
					job.setConnectionID(rsConexao.getInt("CONNECTION_ID"));
					job.setCommand(rsConexao.getString("COMMAND"));
					job.setJobTimeoutMinutes(rsConexao.getInt("JOB_TIMEOUT_MINUTES"));
					job.setJobTimeoutIdleMinutes(rsConexao.getInt("JOB_TIMEOUT_IDLE_MINUTES"));
					job.setCreatedDate(rsConexao.getTimestamp("CREATED_DATE"));
					job.setCreatedBy(rsConexao.getString("CREATED_BY"));
					// A missing or empty full name falls back to the login.
					job.setCreatedByFullName(rsConexao.getString("CREATED_BY_FULL_NAME") != null && !rsConexao.getString("CREATED_BY_FULL_NAME").equals("") ? rsConexao.getString("CREATED_BY_FULL_NAME") : rsConexao.getString("CREATED_BY"));
					job.setModifiedDate(rsConexao.getTimestamp("MODIFIED_DATE"));
					job.setModifiedBy(rsConexao.getString("MODIFIED_BY"));
					job.setModifiedByFullName(rsConexao.getString("MODIFIED_BY_FULL_NAME") != null && !rsConexao.getString("MODIFIED_BY_FULL_NAME").equals("") ? rsConexao.getString("MODIFIED_BY_FULL_NAME") : rsConexao.getString("MODIFIED_BY"));
					job.setFgAtv(rsConexao.getString("FG_ATV") != null && rsConexao.getString("FG_ATV").equals("S") ? "Y" : rsConexao.getString("FG_ATV"));
					job.setParm1(rsConexao.getString("PARM1"));
					job.setParm2(rsConexao.getString("PARM2"));
					job.setParm3(rsConexao.getString("PARM3"));
					job.setParm4(rsConexao.getString("PARM4"));
					job.setParm5(rsConexao.getString("PARM5"));
					job.setParm6(rsConexao.getString("PARM6"));
					job.setParm7(rsConexao.getString("PARM7"));
					job.setParm8(rsConexao.getString("PARM8"));
					job.setComments(rsConexao.getString("COMMENTS"));
					job.setFlgKeepRunningRefresh(rsConexao.getString("FLG_KEEP_RUNNING_REFRESH"));
					job.setJvmSettings(rsConexao.getString("JVM_SETTINGS"));
					job.setFlgLocked(rsConexao.getString("FLG_LOCKED"));

					// AINDA DENTRO DO LOOP WHILE ACIMA, VAI ENCONTRAR AS DEPENDENCIAS DE T_JOB COM A
					// L_JOB_DEPENDENCY E T_JOB (DEPENDENCIAS)
					ArrayList<JobDependency> lstJobDependency = new ArrayList<JobDependency>();
					strSQL = "SELECT B.JOB_ID, B.JOB_ID_DEPENDENCY, C.JOB_NAME JOB_DEPENDENCY, B.STATUS, "
							+ "RTRIM(CASE WHEN B.STATUS = 2 THEN 'EXECUTANDO' WHEN B.STATUS = 3 THEN 'OK' WHEN B.STATUS = '4' THEN 'ERROR' "
							+ "WHEN B.STATUS = '5' THEN 'ERROR_RETRY' WHEN B.STATUS = '6' THEN 'ERROR_EXPECTED' ELSE '' END) SHDESC_STATUS, "
							+ "B.CONDITION_TYPE, B.CREATED_DATE, B.CREATED_BY, B.MODIFIED_DATE, B.MODIFIED_BY FROM JETL_T_JOB A INNER JOIN JETL_L_JOB_DEPENDENCY B "
							+ "ON A.JOB_ID = B.JOB_ID INNER JOIN JETL_T_JOB C "
							+ "ON B.JOB_ID_DEPENDENCY = C.JOB_ID WHERE A.JOB_ID = ?";
					PreparedStatement pstmt2 = connSQL.prepareStatement(strSQL);
					pstmt2.setInt(1, rsConexao.getInt("JOB_ID"));

					// EXECUTANDO O PSTMT2 E ARMAZENANDO NO RS2
					ResultSet rsConexao2 = pstmt2.executeQuery();

					while (rsConexao2.next()) {
						lstJobDependency.add(new JobDependency(rsConexao2.getInt("JOB_ID"), rsConexao2.getInt("JOB_ID_DEPENDENCY"), rsConexao2.getString("JOB_DEPENDENCY"), 
								rsConexao2.getTimestamp("CREATED_DATE"), rsConexao2.getString("CREATED_BY"), 
								rsConexao2.getTimestamp("MODIFIED_DATE"), rsConexao2.getString("MODIFIED_BY"),
								rsConexao2.getInt("STATUS"), rsConexao2.getString("SHDESC_STATUS"),
								rsConexao2.getString("CONDITION_TYPE")));
					}

					rsConexao2.close();
					rsConexao2 = null;
					pstmt2.close();
					pstmt2 = null;
					job.setJobDependency(lstJobDependency);

					// Detail values come from the joined JETL_T_JOB_DETAIL columns and are null
					// for a job without a detail row. The creation and modification values are the
					// job's own.
					JobDetail jobDetail = new JobDetail(rsConexao.getInt("JOB_ID"), rsConexao.getString("SOURCE_RESPONSIBLE"), 
							rsConexao.getString("SOURCE_AREA_RESPONSIBLE"), rsConexao.getString("ACTUATION_PROCESS"), 
							rsConexao.getString("FILE_PERIODICITY"), rsConexao.getString("OBJECTIVE_ABSTRACT"), 
							rsConexao.getTimestamp("CREATED_DATE"), rsConexao.getString("CREATED_BY"), 
							rsConexao.getTimestamp("MODIFIED_DATE"), rsConexao.getString("MODIFIED_BY"));

					job.setJobDetail(jobDetail);

					lstJob.add(job);
					countRecords++;
					// With maxRecords at 100, the break comes after the 100th job has been added.
					if (countRecords >= maxRecords) {
						break;
					}
				}
				rsConexao.close();
				rsConexao = null;
				pstmt.close();
				pstmt = null;
			} 
		} catch (Exception ex) {
			// Make logger message, and send it
			logger.error("Error - " + ex.toString());
		}

		return lstJob;
	}	

	/**
	 * Returns execution log rows from JETL_E_JOB_LOG, newest PSEQ first, filtered by the optional
	 * keys. Known message texts are replaced by message-table entries, and each row gets a
	 * duration. Missing keys become empty strings, and an empty string means no filter on that
	 * field.
	 */
	public String getExecutionHistoryJSON(LinkedHashMap mapJsonObj) {
		LinkedList<JobExecutionHistory> lstJobHistoryExecution = new LinkedList<JobExecutionHistory>();
		String strJobID = mapJsonObj.get("jobID") != null ? mapJsonObj.get("jobID").toString() : "";
		String strJobName = mapJsonObj.get("jobName") != null ? mapJsonObj.get("jobName").toString() : "" ;
		// jobStatus 0 means any status. Otherwise it is a comma-separated list such as 4,5.
		String strStatus = mapJsonObj.get("jobStatus") != null && !mapJsonObj.get("jobStatus").toString().equals("0") ? mapJsonObj.get("jobStatus").toString() : "";
		String strJobTypeID = mapJsonObj.get("jobType") != null ? mapJsonObj.get("jobType").toString() : "";
		String strJobGroupID = mapJsonObj.get("jobGroup") != null ? mapJsonObj.get("jobGroup").toString() : "";
		String strJobFgAtv = mapJsonObj.get("fgAtv") != null ? mapJsonObj.get("fgAtv").toString() : "";
		String strJobFlgManual = mapJsonObj.get("jobFlgManual") != null ? mapJsonObj.get("jobFlgManual").toString() : "";
		String strJobImportanceID = mapJsonObj.get("jobImportance") != null ? mapJsonObj.get("jobImportance").toString() : "";
		// FG_ATV stores S where callers send Y, so the value is translated before binding.
		strJobFgAtv = strJobFgAtv.equals("Y") ? "S" : strJobFgAtv;

		String[] arrStatus = strStatus.split(",");
		int countStatus = 0;
		int countParameters = 0; 
		// maxRows defaults to 999 and sets both the SQL LIMIT and the loop guard below. A
		// non-numeric value throws outside any try, so the exception reaches the caller.
		int maxRows = Integer.parseInt(mapJsonObj.get("maxRows") != null ? mapJsonObj.get("maxRows").toString() : "999");

		String strSQL = "SELECT A.PSEQ, A.JOB_ID, B.JOB_NAME, A.STATUS, CASE WHEN A.STATUS = 1 THEN 'WAITING' WHEN A.STATUS = 2 THEN 'RUNNING' WHEN A.STATUS = 3 THEN 'OK' WHEN A.STATUS = '4' THEN 'ERROR' WHEN A.STATUS = '5' THEN 'ERROR_RETRY' WHEN A.STATUS = '6' THEN 'ERROR_EXPECTED' ELSE '' END STATUS_DESC, A.MESSAGE, A.FG_ATV, A.CREATED_DATE, A.MODIFIED_DATE, A.CREATED_BY, A.MODIFIED_BY, A.FLG_MANUAL, A.SOURCE_COUNT, A.DESTINY_COUNT, A.EXCLUSION_COUNT, A.REFERENCE_DATE, A.HOSTNAME, A.PID, A.FLG_DEPENDENCY, A.ID_UPDATE_SCHEDULE, A.ID_DEPENDENCY_KEEP, A.EXPUNGED_LOG, C.FULL_NAME CREATED_BY_FULL_NAME, D.FULL_NAME MODIFIED_BY_FULL_NAME, B.JOB_GROUP_ID, E.SHDESC JOB_GROUP, F.JOB_TYPE_ID, F.SHDESC JOB_TYPE, A.NODE_ID, G.SHDESC NODE, B.IMPORTANCE_ID, H.SHDESC IMPORTANCE, A.PRIORITY, A.EXECUTION_START FROM JETL_E_JOB_LOG A INNER JOIN JETL_T_JOB B ON A.JOB_ID = B.JOB_ID LEFT OUTER JOIN JETL_T_USER C ON A.CREATED_BY = C.LOGIN LEFT OUTER JOIN JETL_T_USER D ON A.MODIFIED_BY = D.LOGIN LEFT OUTER JOIN JETL_R_JOB_GROUP E ON B.JOB_GROUP_ID = E.JOB_GROUP_ID LEFT OUTER JOIN JETL_R_JOB_TYPE F ON B.JOB_TYPE_ID = F.JOB_TYPE_ID LEFT OUTER JOIN JETL_R_NODE G ON A.NODE_ID = G.NODE_ID LEFT OUTER JOIN JETL_R_IMPORTANCE H ON B.IMPORTANCE_ID = H.IMPORTANCE_ID WHERE 1=1 ";

		strSQL = strSQL + (!strJobID.equals("") ? "AND A.JOB_ID = ? " : "");
		// jobName is used only when no jobID is given. It is bound without wildcards, so LIKE
		// matches the exact name unless the caller includes % or _.
		strSQL = strSQL + (!strJobName.equals("") && (strJobID == null || strJobID.equals("")) ? "AND B.JOB_NAME LIKE ? " : "");
		// A status filter also limits rows to A.FG_ATV = S. For 4,5 it appends A.STATUS IN (?,?),
		// and 4 and 5 are bound as strings.
		if (!strStatus.equals("")){
			strSQL = strSQL + "AND A.FG_ATV = 'S' AND A.STATUS IN (";
			for (countStatus = 0; countStatus < arrStatus.length; countStatus++) {
				strSQL = strSQL + (countStatus > 0 ? "," : "") + "?";
			}
			strSQL = strSQL + ") ";
		}
		strSQL = strSQL + (!strJobTypeID.equals("") ? "AND B.JOB_TYPE_ID = ? " : "");
		// The group is matched through the joined group table E rather than B.JOB_GROUP_ID, so a
		// job whose group has no row in JETL_R_JOB_GROUP never matches this filter.
		strSQL = strSQL + (!strJobGroupID.equals("") ? "AND E.JOB_GROUP_ID = ? " : "");
		strSQL = strSQL + (!strJobFgAtv.equals("") ? "AND B.FG_ATV = ? " : "");
		strSQL = strSQL + (!strJobFlgManual.equals("") ? "AND A.FLG_MANUAL = ? " : "");
		strSQL = strSQL + (!strJobImportanceID.equals("") ? "AND B.IMPORTANCE_ID = ? " : "");
		strSQL = strSQL + " ORDER BY PSEQ DESC";

		strSQL = strSQL + " LIMIT " + maxRows;
		// The SQL text is complete before the connection opens. The binding below repeats each
		// condition test in the same order as the text, so the two sequences must be edited
		// together.
		try (Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE)){
			connSQL.setAutoCommit(false);
			PreparedStatement pstmt = connSQL.prepareStatement(strSQL);
			countParameters = 1;
			if (!strJobID.equals("")) {
				pstmt.setInt(countParameters, Integer.parseInt(strJobID));
				countParameters++;
			}
			// if passed JobID filter, don't set JobName filter; 
			if (!strJobName.equals("") && (strJobID == null || strJobID.equals(""))) {
				pstmt.setString(countParameters, strJobName);
				countParameters++;
			}
			if (!strStatus.equals("")) {
				for (countStatus = 0; countStatus < arrStatus.length; countStatus++) {
					pstmt.setString(countParameters, arrStatus[countStatus]);
					countParameters++;
				}
			}
			if (!strJobTypeID.equals("")) {
				// The IDs are bound as strings, and the database compares them with the numeric
				// columns.
				pstmt.setString(countParameters, strJobTypeID);
				countParameters++;
			}
			if (!strJobGroupID.equals("")) {
				pstmt.setString(countParameters, strJobGroupID);
				countParameters++;
			}
			if (!strJobFgAtv.equals("")) {
				pstmt.setString(countParameters, strJobFgAtv);
				countParameters++;
			}
			if (!strJobFlgManual.equals("")) {
				pstmt.setString(countParameters, strJobFlgManual);
				countParameters++;
			}	
			if (!strJobImportanceID.equals("")) {
				pstmt.setString(countParameters, strJobImportanceID);
				countParameters++;
			}				
			String strTmpMessage = "";
			ResultSet rsConexao = pstmt.executeQuery();
			// Besides the LIMIT, the size check stops reading at maxRows rows.
			while (rsConexao.next() && lstJobHistoryExecution.size() < maxRows) {
				JobExecutionHistory jobExecutionHistory = new JobExecutionHistory();
				jobExecutionHistory.setJobID(rsConexao.getInt("JOB_ID"));
				jobExecutionHistory.setJobName(rsConexao.getString("JOB_NAME"));
				jobExecutionHistory.setPseq(rsConexao.getInt("PSEQ"));
				jobExecutionHistory.setReferenceDate(rsConexao.getTimestamp("REFERENCE_DATE"));
				jobExecutionHistory.setFlgManual(rsConexao.getString("FLG_MANUAL"));
				jobExecutionHistory.setSourceCount(rsConexao.getLong("SOURCE_COUNT"));
				jobExecutionHistory.setDestinyCount(rsConexao.getLong("DESTINY_COUNT"));
				jobExecutionHistory.setExclusionCount(rsConexao.getLong("EXCLUSION_COUNT"));
				jobExecutionHistory.setStatus(rsConexao.getInt("STATUS"));
				jobExecutionHistory.setStatusDesc(rsConexao.getString("STATUS_DESC").trim());
				// getString(MESSAGE) must not be null here, or equals throws and the catch ends
				// the loop with the rows read so far. The branches turn fixed log texts into
				// message-table entries: 54.1 for the plain finish text, 54.2 for either of two
				// fixed literal forms of the condition-release text, 54.4 for the
				// processed-and-errors text, and 54.3 for the processed-only text.
				if (rsConexao.getString("MESSAGE").equals("Finalizado.")) {
					jobExecutionHistory.setMessage(JiangUtilsV2.messageFormat("54.1"));
				} else if (rsConexao.getString("MESSAGE").equals("Finalizado (Liberar Condi\u00ef\u00bf\u00bd\u00ef\u00bf\u00bdo).") 
						|| rsConexao.getString("MESSAGE").equals("Finalizado (Liberar Condi\u00e7\u00e3o).")) {
					jobExecutionHistory.setMessage(JiangUtilsV2.messageFormat("54.2"));
				} else if (rsConexao.getString("MESSAGE").startsWith("Finalizado. Foram processados ") && rsConexao.getString("MESSAGE").indexOf("registros e ocorreram") > -1) {
					// After the fixed words are stripped, the first argument is the text before
					// the first space, which is the processed count. The second argument is the
					// rest of the string, starting at that space.
					strTmpMessage = rsConexao.getString("MESSAGE").replace("Finalizado. Foram processados ", "").replace(" e ocorreram ", "").replace(" erros.", "");
					jobExecutionHistory.setMessage(JiangUtilsV2.messageFormat("54.4", new String[]{strTmpMessage.substring(0, strTmpMessage.indexOf(" ")), strTmpMessage.substring(strTmpMessage.substring(0, strTmpMessage.indexOf(" ")).length(), strTmpMessage.length())}));
				} else if (rsConexao.getString("MESSAGE").startsWith("Finalizado. Foram processados ")) {
					// For example, Finalizado. Foram processados 120 registros. becomes 120, the
					// argument of 54.3.
					jobExecutionHistory.setMessage(JiangUtilsV2.messageFormat("54.3", rsConexao.getString("MESSAGE").replace("Finalizado. Foram processados ", "").replace(" registros.", "")));
				} else {
					jobExecutionHistory.setMessage(rsConexao.getString("MESSAGE"));
				}
				jobExecutionHistory.setCreatedDate(rsConexao.getTimestamp("CREATED_DATE"));
				jobExecutionHistory.setCreatedBy(rsConexao.getString("CREATED_BY"));
				jobExecutionHistory.setCreatedByFullName(rsConexao.getString("CREATED_BY_FULL_NAME") != null ? rsConexao.getString("CREATED_BY_FULL_NAME") : rsConexao.getString("CREATED_BY"));
				jobExecutionHistory.setModifiedDate(rsConexao.getTimestamp("MODIFIED_DATE"));
				jobExecutionHistory.setModifiedBy(rsConexao.getString("MODIFIED_BY"));
				jobExecutionHistory.setModifiedByFullName(rsConexao.getString("MODIFIED_BY_FULL_NAME") != null ? rsConexao.getString("MODIFIED_BY_FULL_NAME") : rsConexao.getString("MODIFIED_BY"));
				// A running row's duration is measured from CREATED_DATE to now. Otherwise it is
				// MODIFIED_DATE minus CREATED_DATE, clamped at 0: created 10:00:00 and modified
				// 10:02:30 give 150000 ms. A row without MODIFIED_DATE gets an empty duration.
				if (rsConexao.getString("STATUS") != null && rsConexao.getString("STATUS_DESC").equals("RUNNING") && rsConexao.getTimestamp("MODIFIED_DATE") != null) {
					jobExecutionHistory.setDuration(JiangUtilsV2.formatDuration(System.currentTimeMillis() - rsConexao.getTimestamp("CREATED_DATE").getTime()));
				} else if (rsConexao.getTimestamp("MODIFIED_DATE") != null) {
					jobExecutionHistory.setDuration(JiangUtilsV2.formatDuration(rsConexao.getTimestamp("MODIFIED_DATE").getTime() < rsConexao.getTimestamp("CREATED_DATE").getTime() ? 0 : rsConexao.getTimestamp("MODIFIED_DATE").getTime() - rsConexao.getTimestamp("CREATED_DATE").getTime()));
				} else {
					jobExecutionHistory.setDuration("");	
				}	
				jobExecutionHistory.setFgAtv(rsConexao.getString("FG_ATV"));
				jobExecutionHistory.setFlgDependency(rsConexao.getString("FLG_DEPENDENCY"));
				jobExecutionHistory.setIdUpdateSchedule(rsConexao.getInt("ID_UPDATE_SCHEDULE"));
				jobExecutionHistory.setIdDependencyKeep(rsConexao.getInt("ID_DEPENDENCY_KEEP"));
				jobExecutionHistory.setExpungedLog(rsConexao.getString("EXPUNGED_LOG") == null ? "" : rsConexao.getString("EXPUNGED_LOG"));			
				jobExecutionHistory.setNodeName(rsConexao.getString("HOSTNAME") == null ? "" : rsConexao.getString("HOSTNAME"));
				jobExecutionHistory.setPid(rsConexao.getString("PID") == null ? "" : rsConexao.getString("PID"));
				jobExecutionHistory.setPriority(rsConexao.getInt("PRIORITY"));
				// EXECUTION_START falls back to CREATED_DATE when the log row has none.
				jobExecutionHistory.setExecutionStart(rsConexao.getTimestamp("EXECUTION_START") != null ? rsConexao.getTimestamp("EXECUTION_START") : rsConexao.getTimestamp("CREATED_DATE"));
				jobExecutionHistory.setJobGroupID(rsConexao.getInt("JOB_GROUP_ID"));
				jobExecutionHistory.setJobGroup(rsConexao.getString("JOB_GROUP"));
				jobExecutionHistory.setJobTypeID(rsConexao.getInt("JOB_TYPE_ID"));
				jobExecutionHistory.setJobType(rsConexao.getString("JOB_TYPE"));
				jobExecutionHistory.setNodeID(rsConexao.getInt("NODE_ID"));
				jobExecutionHistory.setNode(rsConexao.getString("NODE") == null ? "" : rsConexao.getString("NODE"));
				jobExecutionHistory.setImportanceID(rsConexao.getInt("IMPORTANCE_ID"));
				jobExecutionHistory.setImportance(rsConexao.getString("IMPORTANCE") == null ? "" : rsConexao.getString("IMPORTANCE"));					
				lstJobHistoryExecution.add(jobExecutionHistory);
			}
			rsConexao.close();
			rsConexao = null;
			pstmt.close();
			pstmt = null;
		} catch (Exception ex) {
			logger.error("Error - " + ex.toString());
		}

		String strReturn = gson.toJson(lstJobHistoryExecution);
		return strReturn;
	}

	/**
	 * Returns one JSON object with the given pseq, job name and the detailed log text from
	 * buscarLogDetalhado. A missing or non-numeric key is logged, and the object is returned with
	 * whatever was set before the failure.
	 */
	public String getLogDetailJSON(LinkedHashMap mapJsonObj){
		JobExecutionHistory jobExecutionHistory = new JobExecutionHistory();
		try {
			jobExecutionHistory.setPseq(Integer.parseInt(mapJsonObj.get("pseq").toString()));
			jobExecutionHistory.setJobName(mapJsonObj.get("jobName").toString());
			jobExecutionHistory.setLogDetail(jUtils.buscarLogDetalhado(mapConnection.get("homeDir"), mapJsonObj.get("pseq").toString()));
		} catch (Exception ex) {
			logger.error("Error - " + ex.toString());
		}
		String strReturn = gson.toJson(jobExecutionHistory);
		return strReturn;
	}
  
  
  /* 
   * Retorna as condicoes de dependencia do job
   */
  public String getConditionJSON(LinkedHashMap mapJsonObj) {
    // Lists the dependency conditions of the job named jobName. A row gets status text 53.2 when
    // the pending table has a row with a modification time for that job and dependency, and 53.3
    // when it has none.
    LinkedList<JobCondition> lstJobCondition = new LinkedList<JobCondition>();
    try (java.sql.Connection connSQL = jUtils.getConnection(0, mapConnection,mapConnection.get("homeDir"),Integer.MIN_VALUE)) {
      
      connSQL.setAutoCommit(false);
      
      String strSQL = "SELECT A.JOB_ID, "
                    + "A.JOB_NAME, "
                    + "B.JOB_ID_DEPENDENCY, "
                    + "D.JOB_NAME JOB_NAME_DEPENDENCY, "
                    + "C.MODIFIED_DATE MODIFIED_DATE_DEPENDENCY, "
                    + "B.CONDITION_TYPE "
                    + "FROM JETL_T_JOB A "
                    + "INNER JOIN JETL_L_JOB_DEPENDENCY B "
                    + "ON A.JOB_ID = B.JOB_ID "
                    + "LEFT OUTER JOIN JETL_E_JOB_DEPENDENCY_PENDING C "
                    + "ON B.JOB_ID = C.JOB_ID "
                    + "AND B.JOB_ID_DEPENDENCY = C.JOB_ID_DEPENDENCY "
                    + "LEFT OUTER JOIN JETL_T_JOB D "
                    + "ON B.JOB_ID_DEPENDENCY = D.JOB_ID "
                    + "WHERE A.JOB_NAME = ? "
                    + "ORDER BY A.JOB_NAME";

      PreparedStatement pstmt = connSQL.prepareStatement(strSQL);
      int countParameters = 1;
      // jobName is required. A missing key throws NullPointerException, which the catch logs, and
      // [] is returned.
      pstmt.setString(countParameters, mapJsonObj.get("jobName").toString());

      ResultSet rsConexao = pstmt.executeQuery();
      while (rsConexao.next()) {
        JobCondition jobCondition = new JobCondition();
        jobCondition.setJobID(rsConexao.getInt("JOB_ID"));
        jobCondition.setJobName(rsConexao.getString("JOB_NAME") == null?"":rsConexao.getString("JOB_NAME"));
        jobCondition.setJobIdDependency(rsConexao.getInt("JOB_ID_DEPENDENCY"));
        jobCondition.setJobNameDependency(rsConexao.getString("JOB_NAME_DEPENDENCY") == null?"":rsConexao.getString("JOB_NAME_DEPENDENCY"));
        jobCondition.setConditionType(rsConexao.getString("CONDITION_TYPE") == null?"":rsConexao.getString("CONDITION_TYPE"));
        jobCondition.setDependencyStatus(rsConexao.getTimestamp("MODIFIED_DATE_DEPENDENCY") == null?JiangUtilsV2.messageFormat("53.3"):JiangUtilsV2.messageFormat("53.2"));
        jobCondition.setModifiedDateDependency(rsConexao.getTimestamp("MODIFIED_DATE_DEPENDENCY"));
        lstJobCondition.add(jobCondition);
      }
      rsConexao.close();
      rsConexao = null;

      pstmt.close();
      pstmt = null;

    }catch(Exception ex) {
      logger.error("Error - "+ex.toString());
    } 
    String strReturn = gson.toJson(lstJobCondition);
    return strReturn;
  }

  /* 
   * Retorna o historico de upload
   */
  public String getUploadHistoryJSON(LinkedHashMap mapJsonObj) {
    // Returns the job's upload log entries, newest modification first, with the reason text from
    // JETL_R_REASON_UPLOAD and nulls turned into empty strings. A missing jobName key gives [].
    LinkedList<JobUploadHistory> lstJobUploadHistory = new LinkedList<JobUploadHistory>();
    try (java.sql.Connection connSQL = jUtils.getConnection(0, mapConnection,mapConnection.get("homeDir"),Integer.MIN_VALUE)) {
      
      connSQL.setAutoCommit(false);
      
      String strSQL = "SELECT A.JOB_ID, "
                    + "B.JOB_NAME,"
                    + "C.SHDESC REASON_UPLOAD, " 
                    + "A.CREATED_DATE, "
                    + "A.CREATED_BY, "
                    + "A.MODIFIED_DATE, "
                    + "A.MODIFIED_BY, "
                    + "A.DESCRIPTION_UPLOAD "
                    + "FROM JETL_E_JOB_UPLOAD_LOG A "
                    + "INNER JOIN JETL_T_JOB B "
                    + "ON A.JOB_ID = B.JOB_ID "
                    + "LEFT OUTER JOIN JETL_R_REASON_UPLOAD C "
                    + "ON A.REASON_UPLOAD_ID = C.REASON_UPLOAD_ID "
                    + "WHERE B.JOB_NAME = ? "
                    + "ORDER BY A.MODIFIED_DATE DESC";
       
      PreparedStatement pstmt = connSQL.prepareStatement(strSQL);
      int countParameters = 1;
      pstmt.setString(countParameters, mapJsonObj.get("jobName").toString());
      
      ResultSet rsConexao = pstmt.executeQuery();
      while (rsConexao.next()) {
        JobUploadHistory jobUploadHistory = new JobUploadHistory();
        jobUploadHistory.setJobID(rsConexao.getInt("JOB_ID"));
        jobUploadHistory.setJobName(rsConexao.getString("JOB_NAME") == null?"":rsConexao.getString("JOB_NAME"));
        jobUploadHistory.setReasonUpload(rsConexao.getString("REASON_UPLOAD") == null?"":rsConexao.getString("REASON_UPLOAD"));
        jobUploadHistory.setDescriptionUpload(rsConexao.getString("DESCRIPTION_UPLOAD") == null?"":rsConexao.getString("DESCRIPTION_UPLOAD"));
        jobUploadHistory.setCreatedDate(rsConexao.getTimestamp("CREATED_DATE"));
        jobUploadHistory.setCreatedBy(rsConexao.getString("CREATED_BY") == null?"":rsConexao.getString("CREATED_BY"));
        jobUploadHistory.setModifiedDate(rsConexao.getTimestamp("MODIFIED_DATE"));
        jobUploadHistory.setModifiedBy(rsConexao.getString("MODIFIED_BY") == null?"":rsConexao.getString("MODIFIED_BY"));
        lstJobUploadHistory.add(jobUploadHistory);
      }
      rsConexao.close();
      rsConexao = null;

      pstmt.close();
      pstmt = null;

    }catch(Exception ex) {
      logger.error("Error - "+ex.toString());
    } 
    String strReturn = gson.toJson(lstJobUploadHistory);
    return strReturn;
  }

  
  /* 
   * Retorna o workflow dos jobs
   */
  public String getJobWorkflowJSON(LinkedHashMap mapJsonObj) {
    // Builds the dependency workflow around one job or one job group and returns it as JSON inside
    // a Job. It asks the scheduler for the job chain through buscarCadeiaJobs, passes the chain
    // and a cutoff time to JiangUtilsV2, sorts the result by JOB_ID and stores it under
    // mapJobParameter. The connection is opened with the strHomeDir field instead of the map's
    // homeDir.
    try(java.sql.Connection connSQL = this.jUtils.getConnection(
        0, 
        mapConnection, 
        strHomeDir,
        Integer.MIN_VALUE)){
      
      HashMap<String, Object> maps = new HashMap<String, Object>();
      LinkedHashMap<String, HashMap<String, Object>> mapJobParameter = new LinkedHashMap<String, HashMap<String, Object>>();
      LinkedHashMap<String, HashMap<String, Object>> mapJobConditionPending = new LinkedHashMap<String, HashMap<String, Object>>();
      connSQL.setAutoCommit(false);
      // A local JiangUtilsV2 helper that hides the jUtils field inside this method; the workflow
      // maps are built with it.
      JiangUtilsV2 jUtils = new JiangUtilsV2(
                                         mapConnection, 
                                         strUserName, 
                                         true, 
                                         mapConnection.get("homeDir"), 
                                         logger);

      String strRefreshAutomaticoHoraMinuto = "";
      // REFRESH_AUTOMATICO holds a time such as 06:30, and removing the colon gives 0630. Without
      // a config row the string stays empty, and the parseInt below throws into the catch.
      String strSQL = "SELECT CONFIG_ID, SHDESC, VALUE FROM JETL_U_CONFIG WHERE SHDESC = 'REFRESH_AUTOMATICO'";
      Statement stmt = connSQL.createStatement();
      ResultSet rsConexao = stmt.executeQuery(strSQL);
      if(rsConexao.next()){
        strRefreshAutomaticoHoraMinuto = rsConexao.getString("VALUE").replace(":", "");
      }
      rsConexao.close();
      rsConexao = null;
      stmt.close();
      stmt = null;
      
      Calendar cal = null;
      cal = Calendar.getInstance();
      SimpleDateFormat sdf = new SimpleDateFormat("HHmm"); 
      // Compares the current HHmm with the refresh time as integers. At 0745, against 0630, the
      // calendar is set to today at 06:30; at 0515 it is set to yesterday at 06:30.
      if(Integer.parseInt(sdf.format(cal.getTime()).toString()) >= Integer.parseInt(strRefreshAutomaticoHoraMinuto)){
        cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(strRefreshAutomaticoHoraMinuto.substring(0, 2)));
        cal.set(Calendar.MINUTE, Integer.parseInt(strRefreshAutomaticoHoraMinuto.substring(2, 4)));
      }else{
        cal.add(Calendar.DATE, -1);
        cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(strRefreshAutomaticoHoraMinuto.substring(0, 2)));
        cal.set(Calendar.MINUTE, Integer.parseInt(strRefreshAutomaticoHoraMinuto.substring(2, 4)));
      }
      // The cutoff handed to the map builders is one minute before now, in epoch milliseconds.
      long lastUpdate = Calendar.getInstance().getTimeInMillis() - 1 * 60 * 1000;

      // A true jobGroupFlag builds the workflow of a whole group. The group is read from the job's
      // row when a usable jobID is given, meaning not empty, null or 0. Otherwise jobGroupID is
      // parsed and must be present.
      if(mapJsonObj.get("jobGroupFlag") != null && Boolean.valueOf(mapJsonObj.get("jobGroupFlag").toString())){
        int intJobGroupId = 0;
        if( (mapJsonObj.get("jobID") != null) && 
            (!mapJsonObj.get("jobID").toString().equals("")) && 
            (!mapJsonObj.get("jobID").toString().equals("null")) && 
            (!mapJsonObj.get("jobID").toString().equals("0")) ) {
          
          strSQL  = "SELECT JOB_ID, JOB_GROUP_ID FROM JETL_T_JOB WHERE JOB_ID = ?";
          PreparedStatement pstmt = connSQL.prepareStatement(strSQL);
          pstmt.setInt(1, Integer.valueOf(mapJsonObj.get("jobID").toString()));
          rsConexao = pstmt.executeQuery();
          // A job ID that is not found in JETL_T_JOB leaves the group as 0.
          intJobGroupId = 0;
          if (rsConexao.next()) {
            intJobGroupId = rsConexao.getInt("JOB_GROUP_ID");
          }
          rsConexao.close();
          rsConexao = null;
          pstmt.close();
          pstmt = null;
        }else{
        	intJobGroupId = Integer.parseInt(mapJsonObj.get("jobGroupID").toString());
        }

        LinkedHashMap<String, HashMap<String, Object>> mapJobParameterReturnTmp =  buscarCadeiaJobs(String.valueOf(intJobGroupId), strUserName,true);
        // The group builder runs between startConnectionDB and stopConnectionDB on the helper. The
        // single-job branch below calls its builder without them.
        jUtils.startConnectionDB();
        mapJobParameter = jUtils.getJobMapWithDepedencyByGroup(String.valueOf(intJobGroupId), new LinkedHashMap<>(), false, lastUpdate, mapJobParameterReturnTmp,false,true);
        jUtils.stopConnectionDB();
      }else{
        LinkedHashMap<String, HashMap<String, Object>> mapJobParameterReturnTmp =  buscarCadeiaJobs(mapJsonObj.get("jobID").toString(), strUserName,false);
        mapJobParameter = jUtils.getJobMapWithDepedency(mapJsonObj.get("jobID").toString(), new LinkedHashMap<>(), false, lastUpdate, mapJobParameterReturnTmp,false,true);
      }
      
      // Entries are sorted numerically by their JOB_ID value, so job 9 comes before job 10. They
      // are then copied into a new LinkedHashMap, which keeps that order.
      List<Map.Entry<String,HashMap<String,Object>>> entries = new ArrayList<Map.Entry<String,HashMap<String,Object>>>(mapJobParameter.entrySet());
      Collections.sort(entries, new Comparator<Map.Entry<String,HashMap<String,Object>>>() {
    	  @Override  public int compare(final Map.Entry<String,HashMap<String,Object>> first,final Map.Entry<String,HashMap<String,Object>> second) {
    	    return Integer.valueOf(first.getValue().get("JOB_ID").toString()).compareTo(Integer.valueOf(second.getValue().get("JOB_ID").toString()));
    	  }
      });
      Map<String, HashMap<String, Object>> sortedMap = new LinkedHashMap<String, HashMap<String, Object>>();
      for (Map.Entry<String,HashMap<String,Object>> entry : entries) {
        sortedMap.put(entry.getKey(), entry.getValue());
      }    	  
      // The cast holds because sortedMap was created as a LinkedHashMap.
      mapJobParameter =(LinkedHashMap<String, HashMap<String, Object>>) sortedMap;
      maps.put("mapJobParameter", mapJobParameter.clone());
      // mapJobConditionPending goes into the reply empty; this method adds nothing to it.
      maps.put("mapJobConditionPending", mapJobConditionPending.clone());
      job = new Job();
      job.setMapJobWorkflow(maps);
      
    }catch(Exception ex) {
      logger.error(JiangUtilsV2.messageFormat("1.32", ex.toString()));
      // On error, the message goes on the Job held in the shared field, which may be one left over
      // from an earlier call. A new Job is made only when the field is null.
      if (job == null) {
        job = new Job();
      }
      job.setMessage(JiangUtilsV2.messageFormat("1.32", ex.toString()));
    }
    String strReturn = gson.toJson(job);
    return strReturn;
  }
  
  
  /**
   * Fetches the job chain for a job or a group from the scheduler over one socket. The exchange
   * is: read a greeting line, send the client version, expect VERSAO_OK, send BUSCAR_CADEIA_JOBS,
   * expect COMANDO_ACEITO, send user||id||S or N, then read the map as a serialized object. Any
   * other answer leaves the returned map empty. Network and protocol errors are logged and
   * rethrown.
   */
  public LinkedHashMap<String, HashMap<String, Object>> buscarCadeiaJobs(String strJobId, String strNomeUsuario, boolean blnJobGroup)throws Exception {
    LinkedHashMap<String, HashMap<String, Object>> mapJobParameterReturn = new LinkedHashMap<String, HashMap<String, Object>>();
    try{
      String fromServer ="";
      String fromUser = "";
      String strMessage = "";
      Socket clientSocket = null;
      try {
        clientSocket = new Socket();
        // The connect waits at most 10000 ms. A missing or non-numeric port throws before any
        // connection is tried.
        clientSocket.connect(new InetSocketAddress(strServidor, Integer.parseInt(strPort)), 10000);
        
        // Gera output
        PrintWriter out = new PrintWriter(clientSocket.getOutputStream(), true);

        // Recebe input
        BufferedReader in = new BufferedReader(new InputStreamReader(clientSocket.getInputStream()));
        // Constructing an ObjectInputStream reads the serialization stream header, so this line
        // blocks until the server has written that header.
        ObjectInputStream ois = new ObjectInputStream(clientSocket.getInputStream());
        // Deserialization is limited to classes in java.lang, java.util, java.math, java.sql and
        // java.time; the final !* rejects every other class.
        ois.setObjectInputFilter(ObjectInputFilter.Config.createFilter(
            "java.lang.*;java.util.*;java.math.*;java.sql.*;java.time.*;!*"));
        
        fromServer = in.readLine();
        logger.info(JiangUtilsV2.messageFormat("12.1"));

        fromUser = JiangConstants.strVersion;
        logger.info(JiangUtilsV2.messageFormat("12.2", fromUser));
        out.println(fromUser);
        fromServer = (String) ois.readObject();
        logger.info(JiangUtilsV2.messageFormat("12.3", fromServer));
        
        if (fromServer != null) {
          // The version reply passes when it is exactly VERSAO_OK, or when its part before the
          // first || is VERSAO_OK, as in VERSAO_OK||extra.
          if (fromServer.equals("VERSAO_OK") || fromServer.split("\\|\\|")[0].equals("VERSAO_OK")) {
            fromUser = "BUSCAR_CADEIA_JOBS";
            logger.info(JiangUtilsV2.messageFormat("12.2", fromUser));
            out.println(fromUser);
            fromServer = (String) ois.readObject();
            logger.info(JiangUtilsV2.messageFormat("12.3", fromServer));
            
            if(fromServer.equals("COMANDO_ACEITO")){

              // Payload example: user usr1, job 42 in group mode gives usr1||42||S.
              fromUser = strNomeUsuario+"||"+strJobId+"||"+(blnJobGroup?"S":"N");
              logger.info(JiangUtilsV2.messageFormat("12.2", fromUser));
              out.println(fromUser);
              // Only the outer class is checked at run time. A reply that is not a LinkedHashMap
              // throws ClassCastException, while the key and value types are not checked here.
              mapJobParameterReturn = (LinkedHashMap<String, HashMap<String, Object>>) ois.readObject();
              logger.info(JiangUtilsV2.messageFormat("12.3", fromServer));        
            }
          }
        }

        ois.close();
        out.close();
        in.close();
        
        // The last reply is kept so that FILE_NOT_FOUND can be detected after the socket is
        // closed.
        strMessage = fromServer;
      } catch (UnknownHostException e) {
        strMessage = JiangUtilsV2.messageFormat("12.8", strServidor);
        logger.error(strMessage);
        throw e;
      } catch (IOException e) {
        strMessage = JiangUtilsV2.messageFormat("12.11", strServidor);
        logger.error(strMessage);
        throw e;
      } catch (Exception e) {
        strMessage = JiangUtilsV2.messageFormat("12.11", strServidor);
        logger.error(strMessage);
        throw e;
      } finally {
        try {
          // The finally closes the socket in every case: after the streams were closed in the
          // normal path, or with them still open after an error.
          if (clientSocket != null)
            clientSocket.close();
        } catch (IOException ex) {
          logger.error(JiangUtilsV2.messageFormat("12.10"));
          strMessage = JiangUtilsV2.messageFormat("1.32", ex.toString());
          logger.error(strMessage);
        }
      }
    
      // When the last reply is FILE_NOT_FOUND, a dialog shows message 12.13, and the returned map
      // is empty.
      if (strMessage.equals("FILE_NOT_FOUND")) {
        JiangUtils.showMessageDialog(null, JiangUtilsV2.messageFormat("12.13"));
      }      
    } catch (Exception ex) {
      throw ex;
    }
    return mapJobParameterReturn;
  }

  
/**
 * Asks the scheduler for the latest workflow under the user name ADMIN and returns it as JSON
 * inside a new Job, which is also stored in the shared job field.
 */
public String getUpdateWorkflowJSON() {
    LinkedHashMap<String, HashMap<String, Object>> mapJobParameterReturnTmp = new LinkedHashMap<String, HashMap<String, Object>>();
    try {
      mapJobParameterReturnTmp =  getJobWorkFlowLast("ADMIN");
      job = new Job();
      job.setMapJobUpdateWorkflow(mapJobParameterReturnTmp);

    } catch (Exception ex) {
      logger.error("Error - "+ex.toString());
      job = new Job();
      job.setMessage(ex.toString());
    }
    // If getJobWorkFlowLast throws, a new Job carrying the error text is serialized.
    String strReturn = gson.toJson(job);
    return strReturn;

  }

	/**
	 * Obtém do servidor o último workflow de jobs do usuário, tentando uma segunda vez em caso de falha.
	 * 
	 * @param strNomeUsuario
	 *            - Nome do usuário logado
	 * @return LinkedHashMap - Lista de objetos na WorkFlow.
	 */
	public LinkedHashMap<String, HashMap<String, Object>> getJobWorkFlowLast(String strNomeUsuario) throws Exception{
		// Runs the same version handshake as buscarCadeiaJobs, with the command
		// GET_JOB_WORKFLOW_LAST and the user name as payload. If any step of the first attempt
		// throws, it waits 2 seconds and tries once more on a new socket; a failed retry throws an
		// exception with message 12.13. An empty map comes back when the server rejects the
		// version or the command.
		LinkedHashMap<String, HashMap<String, Object>> mapJobParameterReturn = new LinkedHashMap<String, HashMap<String, Object>>();
		Socket clientSocket = null;
		PrintWriter out = null;
		ObjectInputStream ois = null;
		BufferedReader in = null;
		String fromServer = "";
		String fromUser = "";
		String strMessage = "";
		try {
			clientSocket = new Socket();
			clientSocket.connect(new InetSocketAddress(strServidor, Integer.parseInt(strPort)), 10 * 1000);
			out = new PrintWriter(clientSocket.getOutputStream(), true);
			in = new BufferedReader(new InputStreamReader(clientSocket.getInputStream()));
			ois = new ObjectInputStream(clientSocket.getInputStream());
			ois.setObjectInputFilter(ObjectInputFilter.Config.createFilter("java.lang.*;java.util.*;java.math.*;java.sql.*;java.time.*;!*"));

			// Inicia a conversa com o servidor.
			fromServer = in.readLine();
			logger.debug(JiangUtilsV2.messageFormat("12.1"));
			fromUser = JiangConstants.strVersion;
			logger.debug(JiangUtilsV2.messageFormat("12.2", fromUser));
			out.println(fromUser);
			fromServer = (String) ois.readObject();
			logger.debug(JiangUtilsV2.messageFormat("12.3", fromServer));
			// Same version check as in buscarCadeiaJobs. A null or different reply skips the
			// command, and the map stays empty.
			if (fromServer != null && (fromServer.equals("VERSAO_OK") || fromServer.split("\\|\\|")[0].equals("VERSAO_OK"))) {
				fromUser = "GET_JOB_WORKFLOW_LAST";
				out.println(fromUser);
				fromServer = (String) ois.readObject();
				
				// If the command is not accepted, the map stays empty, and no exception follows
				// unless the reply was FILE_NOT_FOUND.
				if (fromServer.equals("COMANDO_ACEITO")) {
					fromUser = strNomeUsuario;
					out.println(fromUser);
					mapJobParameterReturn = (LinkedHashMap<String, HashMap<String,Object>>) ois.readObject();
				}
			}

			ois.close();
			out.close();
			in.close();
			strMessage = fromServer;
		} catch (Exception ex) {
			try {
				// The retry waits two seconds. The old socket is closed first, and any error from
				// that close is ignored.
				Thread.sleep(2 * 1000);
				// Verifica se o clientSocket está vazio e em caso negativo fecha a conexão e reseta o valor.
				if (clientSocket != null) {
					try {
						clientSocket.close();
					} catch (Exception exx) {
					}
				}
				clientSocket = new Socket();
				clientSocket.connect(new InetSocketAddress(strServidor, Integer.parseInt(strPort)), 10 * 1000);

				// Inicia a conversa com o servidor.
				logger.info("clientSocket.getOutputStream()");
				out = new PrintWriter(clientSocket.getOutputStream(), true);
				logger.info("clientSocket.getInputStream()1");
				in = new BufferedReader(new InputStreamReader(clientSocket.getInputStream()));
				logger.info("clientSocket.getInputStream()2");
				ois = new ObjectInputStream(clientSocket.getInputStream());
				ois.setObjectInputFilter(ObjectInputFilter.Config.createFilter("java.lang.*;java.util.*;java.math.*;java.sql.*;java.time.*;!*"));
				logger.info("in.readLine()");
				fromServer = in.readLine();
				logger.debug(JiangUtilsV2.messageFormat("12.1"));
				fromUser = JiangConstants.strVersion;
				logger.debug(JiangUtilsV2.messageFormat("12.2", fromUser));
				out.println(fromUser);
				fromServer = (String) ois.readObject();
				logger.debug(JiangUtilsV2.messageFormat("12.3", fromServer));
				if (fromServer != null && (fromServer.equals("VERSAO_OK") || fromServer.split("\\|\\|")[0].equals("VERSAO_OK"))) {
					fromUser = "GET_JOB_WORKFLOW_LAST";
					out.println(fromUser);
					fromServer = (String) ois.readObject();					
					if (fromServer.equals("COMANDO_ACEITO")) {
						fromUser = strNomeUsuario;
						out.println(fromUser);
						mapJobParameterReturn = (LinkedHashMap<String, HashMap<String,Object>>) ois.readObject();
					}
				}

				ois.close();
				out.close();
				in.close();
				strMessage = fromServer;
			} catch (Exception exx) {
				logger.error(JiangUtilsV2.messageFormat("12.13"));
				Exception e = new Exception(JiangUtilsV2.messageFormat("12.13"));
				throw e;
			} finally {
				// Verifica se o clientSocket está vazio e em caso negativo fecha a conexão.
				try {
					if (clientSocket != null) {
						clientSocket.close();
					}
				} catch (IOException exxx) {
					logger.error(JiangUtilsV2.messageFormat("12.10"));
					// This records ex, the failure of the first attempt, rather than the close
					// error caught here.
					strMessage = JiangUtilsV2.messageFormat("1.32", ex.toString());
					logger.error(strMessage);
				}
			}
		} finally {
			// Verifica se o clientSocket está vazio e em caso negativo fecha a conexão.
			try {
				// The outer finally closes whichever socket the variable holds last, which is the
				// retry socket after a retry. Closing a socket that is already closed has no
				// effect.
				if (clientSocket != null) {
					clientSocket.close();
				}
			} catch (IOException ex) {
				logger.error(JiangUtilsV2.messageFormat("12.10"));
				strMessage = JiangUtilsV2.messageFormat("1.32", ex.toString());
				logger.error(strMessage);
			}
		}
		// A FILE_NOT_FOUND reply becomes an exception with message 12.13, the same message as a
		// failed retry.
		if (strMessage.equals("FILE_NOT_FOUND")) {
			logger.error(JiangUtilsV2.messageFormat("12.13"));
			Exception e = new Exception(JiangUtilsV2.messageFormat("12.13"));
			throw e;
		}
				
		return mapJobParameterReturn;
	}

	
	/**
	 * Solicita ao servidor a exclusão do Job da cadeia de jobs.
	 * 
	 * @param strJobName
	 * 		- Nome do Job.
	 * @param strUserName
	 * 		- Nome do usuário logado.
	 * @param intJobId
	 * 		- ID do Job.
	 * @return boolean - true se o servidor confirmou a exclusão; caso contrário lança exceção.
	 */
	public boolean deleteJobScheduleJobWorkflow(String strJobName, String strUserName, int intJobId) throws Exception {
		// Tells the scheduler to drop a job from its chain. After the version handshake it sends
		// DELETAR_JOB_CADEIA_JOBS, then name||user||id once COMANDO_ACEITO arrives. It succeeds
		// only when the final reply is DELETAR_JOB_CADEIA_JOBS_OK. Any other reply, or a socket
		// close error, which overwrites strMessage, ends in an exception with message 12.14.
		Socket clientSocket = null;
		PrintWriter out = null;
		ObjectInputStream ois = null;
		BufferedReader in = null;
		String fromServer = "";
		String fromUser = "";
		String strMessage = "";
		try {			
			clientSocket = new Socket();
			clientSocket.connect(new InetSocketAddress(strServidor, Integer.parseInt(strPort)), 10 * 1000);
			out = new PrintWriter(clientSocket.getOutputStream(), true);
			in = new BufferedReader(new InputStreamReader(clientSocket.getInputStream()));
			ois = new ObjectInputStream(clientSocket.getInputStream());
			ois.setObjectInputFilter(ObjectInputFilter.Config.createFilter("java.lang.*;java.util.*;java.math.*;java.sql.*;java.time.*;!*"));

			// Inicia a conversa com o servidor.
			fromServer = in.readLine();
			logger.info(JiangUtilsV2.messageFormat("12.1"));
			fromUser = JiangConstants.strVersion;
			logger.info(JiangUtilsV2.messageFormat("12.2", fromUser));
			out.println(fromUser);
			fromServer = (String) ois.readObject();
			logger.info(JiangUtilsV2.messageFormat("12.3", fromServer));
			if (fromServer != null && (fromServer.equals("VERSAO_OK") || fromServer.split("\\|\\|")[0].equals("VERSAO_OK"))) {
				fromUser = "DELETAR_JOB_CADEIA_JOBS";
				logger.info(JiangUtilsV2.messageFormat("12.2", fromUser));
				out.println(fromUser);
				fromServer = (String) ois.readObject();
				logger.info(JiangUtilsV2.messageFormat("12.3", fromServer));
				if (fromServer.equals("COMANDO_ACEITO")) {
					// delete passes the job ID as text in the name slot and 0 as the ID, so job 42
					// gives the payload 42||usr1||0.
					fromUser = strJobName + "||" + strUserName + "||" + intJobId;
					logger.info(JiangUtilsV2.messageFormat("12.2", fromUser));
					out.println(fromUser);
					fromServer = (String) ois.readObject();
					logger.info(JiangUtilsV2.messageFormat("12.3", fromServer));
				}
			}
						
			ois.close();
			out.close();
			in.close();
			strMessage = fromServer;
		} catch (UnknownHostException e1) {
			strMessage = JiangUtilsV2.messageFormat("12.8", strServidor);
			logger.error(strMessage);
			throw e1;
		} catch (IOException e) {
			strMessage = JiangUtilsV2.messageFormat("12.11", strServidor);
			logger.error(strMessage);
			throw e;
		} catch (Exception e1) {
			strMessage = JiangUtilsV2.messageFormat("12.11", strServidor);
			logger.error(strMessage);
			throw e1;
		} finally {
			// Verifica se o clientSocket está vazio e em caso negativo fecha a conexão.
			try {
				if (clientSocket != null)
					clientSocket.close();
			} catch (IOException ex) {
				logger.error(JiangUtilsV2.messageFormat("12.10"));
				strMessage = JiangUtilsV2.messageFormat("1.32", ex.toString());
				logger.error(strMessage);
			}
		}

		// strMessage holds the last reply, or a formatted close error, so only the exact OK text
		// returns true.
		if (!strMessage.equals("DELETAR_JOB_CADEIA_JOBS_OK")) {
			Exception ex = new Exception(JiangUtilsV2.messageFormat("12.14"));
			throw ex;
		} 
		return true;
	}

	/**
	 * Solicita ao servidor a atualização do Job na cadeia de jobs.
	 * 
	 * @param strJobName
	 * 		- Nome do Job.
	 * @param strUserName
	 * 		- Nome do usuário logado.
	 * @param intJobId
	 * 		- ID do Job.
	 * @return boolean - true se o servidor confirmou a atualização; caso contrário lança exceção.
	 */
	public boolean updateJobScheduleJobWorkflow(String strJobName, String strUserName, int intJobId) throws Exception {
		// Same exchange as the delete request, with the command ATUALIZAR_JOB_CADEIA_JOBS, but
		// success needs the reply UPDATE_JOB_CADEIA_JOBS_OK. Unlike the delete request, an error
		// while closing the socket is rethrown from the finally.
		Socket clientSocket = null;
		PrintWriter out = null;
		ObjectInputStream ois = null;
		BufferedReader in = null;
		String fromServer = "";
		String fromUser = "";
		String strMessage = "";
		try {
			clientSocket = new Socket();
			clientSocket.connect(new InetSocketAddress(strServidor, Integer.parseInt(strPort)), 10 * 1000);
			out = new PrintWriter(clientSocket.getOutputStream(), true);
			in = new BufferedReader(new InputStreamReader(clientSocket.getInputStream()));
			ois = new ObjectInputStream(clientSocket.getInputStream());
			ois.setObjectInputFilter(ObjectInputFilter.Config.createFilter("java.lang.*;java.util.*;java.math.*;java.sql.*;java.time.*;!*"));

			// Inicia a conversa com o servidor.
			fromServer = in.readLine();
			logger.info(JiangUtilsV2.messageFormat("12.1"));
			fromUser = JiangConstants.strVersion;
			logger.info(JiangUtilsV2.messageFormat("12.2", fromUser));
			out.println(fromUser);
			fromServer = (String) ois.readObject();
			logger.info(JiangUtilsV2.messageFormat("12.3", fromServer));
			if (fromServer != null && (fromServer.equals("VERSAO_OK") || fromServer.split("\\|\\|")[0].equals("VERSAO_OK"))) {
				fromUser = "ATUALIZAR_JOB_CADEIA_JOBS";
				logger.info(JiangUtilsV2.messageFormat("12.2", fromUser));
				out.println(fromUser);
				fromServer = (String) ois.readObject();
				logger.info(JiangUtilsV2.messageFormat("12.3", fromServer));
				if (fromServer.equals("COMANDO_ACEITO")) {
					fromUser = strJobName + "||" + strUserName + "||" + intJobId;
					logger.info(JiangUtilsV2.messageFormat("12.2", fromUser));
					out.println(fromUser);
					fromServer = (String) ois.readObject();
					logger.info(JiangUtilsV2.messageFormat("12.3", fromServer));
				}
			}
			
			ois.close();
			out.close();
			in.close();
			strMessage = fromServer;
		} catch (UnknownHostException e1) {
			strMessage = JiangUtilsV2.messageFormat("12.8", strServidor);
			logger.error(strMessage);
			throw e1;
		} catch (IOException e) {
			strMessage = JiangUtilsV2.messageFormat("12.11", strServidor);
			logger.error(strMessage);
			throw e;
		} catch (Exception e1) {
			strMessage = JiangUtilsV2.messageFormat("12.11", strServidor);
			logger.error(strMessage);
			throw e1;
		} finally {
			// Verifica se o clientSocket está vazio e em caso negativo fecha a conexão.
			try {
				if (clientSocket != null)
					clientSocket.close();
			} catch (IOException ex) {
				logger.error(JiangUtilsV2.messageFormat("12.10"));
				strMessage = JiangUtilsV2.messageFormat("1.32", ex.toString());
				logger.error(strMessage);
				// An exception thrown from a finally replaces any exception already on its way out
				// of the try.
				throw ex;
			}
		}

		// A server that rejects the version, or accepts the command but then replies with any text
		// other than UPDATE_JOB_CADEIA_JOBS_OK, ends in message 12.14.
		if (!strMessage.equals("UPDATE_JOB_CADEIA_JOBS_OK")) {
			Exception ex = new Exception(JiangUtilsV2.messageFormat("12.14"));
			throw ex;
		} 		
		return true;
	}


	/**
	 * Informa ao servidor que o Job foi alterado, atualizando-o na cadeia de jobs.
	 * 
	 * @param strJobName
	 * 		- Nome do Job.
	 * @param strUserName
	 * 		- Nome do usuário logado.
	 * @param intJobId
	 * 		- ID do Job.
	 * @return boolean - true se o servidor confirmou a atualização; caso contrário lança exceção.
	 */
	public boolean addJobChanged(String strJobName, String strUserName, int intJobId) throws Exception {
		// Sends the same ATUALIZAR_JOB_CADEIA_JOBS request and payload as
		// updateJobScheduleJobWorkflow and needs the same OK reply. The only difference is a
		// stricter deserialization filter.
		Socket clientSocket = null;
		PrintWriter out = null;
		ObjectInputStream ois = null;
		BufferedReader in = null;
		String fromServer = "";
		String fromUser = "";
		String strMessage = "";
		try {			
			clientSocket = new Socket();
			clientSocket.connect(new InetSocketAddress(strServidor, Integer.parseInt(strPort)), 10 * 1000);
			out = new PrintWriter(clientSocket.getOutputStream(), true);
			in = new BufferedReader(new InputStreamReader(clientSocket.getInputStream()));
			ois = new ObjectInputStream(clientSocket.getInputStream());
			// Only java.lang.String may be deserialized, which covers every reply this exchange
			// reads.
			ois.setObjectInputFilter(ObjectInputFilter.Config.createFilter("java.lang.String;!*"));

			// Inicia a conversa com o servidor.
			fromServer = in.readLine();
			logger.info(JiangUtilsV2.messageFormat("12.1"));
			fromUser = JiangConstants.strVersion;
			logger.info(JiangUtilsV2.messageFormat("12.2", fromUser));
			out.println(fromUser);
			fromServer = (String) ois.readObject();
			logger.info(JiangUtilsV2.messageFormat("12.3", fromServer));
			if (fromServer != null 
			&& (
					fromServer.equals("VERSAO_OK") || 
					fromServer.split("\\|\\|")[0].equals("VERSAO_OK"))
			) {
				fromUser = "ATUALIZAR_JOB_CADEIA_JOBS";
				logger.info(JiangUtilsV2.messageFormat("12.2", fromUser));
				out.println(fromUser);
				fromServer = (String) ois.readObject();
				logger.info(JiangUtilsV2.messageFormat("12.3", fromServer));
				if (fromServer.equals("COMANDO_ACEITO")) {
					fromUser = strJobName + "||" + strUserName + "||" + intJobId;
					logger.info(JiangUtilsV2.messageFormat("12.2", fromUser));
					out.println(fromUser);
					fromServer = (String) ois.readObject();
					logger.info(JiangUtilsV2.messageFormat("12.3", fromServer));
				}
			}
			
			ois.close();
			out.close();
			in.close();
			strMessage = fromServer;
		} catch (UnknownHostException e1) {
			strMessage = JiangUtilsV2.messageFormat("12.8", strServidor);
			logger.error(strMessage);
			throw e1;
		} catch (IOException e) {
			strMessage = JiangUtilsV2.messageFormat("12.11", strServidor);
			logger.error(strMessage);
			throw e;
		} catch (Exception e1) {
			strMessage = JiangUtilsV2.messageFormat("12.11", strServidor);
			logger.error(strMessage);
			throw e1;
		} finally {
			// Verifica se o clientSocket está vazio e em caso negativo fecha a conexão.
			try {
				if (clientSocket != null) {
					clientSocket.close();
				}
			} catch (IOException ex) {
				logger.error(JiangUtilsV2.messageFormat("12.10"));
				strMessage = JiangUtilsV2.messageFormat("1.32", ex.toString());
				logger.error(strMessage);
				throw ex;
			}
		}
	
		if (!strMessage.equals("UPDATE_JOB_CADEIA_JOBS_OK")) {
			Exception ex = new Exception(JiangUtilsV2.messageFormat("12.14"));
			throw ex;
		} 		
		return true;
	}

	/**
	 * Obtém o histórico de alterações de um Job em formato JSON.
	 * 
	 * @param mapJsonObj
	 *            - Mapa com "jobID" (ID do Job) e "maxRows" (quantidade máxima de linhas a retornar).
	 * @return String - JSON do Log de alterações do Job.
	 */
	public String getModificationHistoryJSON(@SuppressWarnings("rawtypes") LinkedHashMap mapJsonObj) {	
		// Lists the job's history versions from JETL_H_JOB, newest modification first, with full
		// names falling back to logins. jobID and maxRows are both required: a missing one throws
		// NullPointerException, which the catch logs, and [] is returned.
		String strReturn = null;
		LinkedList<JobModificationHistory> lstJobHistoryModification = new LinkedList<JobModificationHistory>();
		try (java.sql.Connection connSQL = this.jUtils.getConnection(0, this.mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE);){
			connSQL.setAutoCommit(false);
			String strSQL = "SELECT A.JOB_ID ID,"
					+ " A.JOB_NAME NAME,"
					+ "A.CREATED_DATE,"
					+ " A.CREATED_BY,"
					+ " A.MODIFIED_DATE,"
					+ " A.MODIFIED_BY,"
					+ " B.FULL_NAME CREATED_BY_FULL_NAME,"
					+ " C.FULL_NAME MODIFIED_BY_FULL_NAME "
					+ "FROM JETL_H_JOB A "
					+ "LEFT OUTER JOIN JETL_T_USER B "
					+ "ON A.CREATED_BY = B.LOGIN "
					+ "LEFT OUTER JOIN JETL_T_USER C "
					+ "ON A.MODIFIED_BY = C.LOGIN "
					+ "WHERE A.JOB_ID = ? "
					+ "ORDER BY A.MODIFIED_DATE DESC";			
			PreparedStatement pstmt = connSQL.prepareStatement(strSQL);	
			int countParameters = 1;
			// jobID is bound as a string whatever its JSON type, and the database compares it with
			// the numeric column.
			pstmt.setString(countParameters, mapJsonObj.get("jobID").toString());	
			int maxRows = Integer.parseInt(mapJsonObj.get("maxRows").toString());
			ResultSet rsConexao = pstmt.executeQuery();
			// The loop stops after maxRows rows. The SQL has no LIMIT, so the rest of the result
			// is left unread.
			while (rsConexao.next() && lstJobHistoryModification.size() < maxRows) {
				JobModificationHistory jobModificationHistory = new JobModificationHistory();
				jobModificationHistory.setJobID(rsConexao.getInt("ID"));
				jobModificationHistory.setJobName(rsConexao.getString("NAME"));
				jobModificationHistory.setCreatedDate(rsConexao.getTimestamp("CREATED_DATE"));
				jobModificationHistory.setCreatedBy(rsConexao.getString("CREATED_BY"));
				jobModificationHistory.setCreatedByFullName(rsConexao.getString("CREATED_BY_FULL_NAME") != null ? rsConexao.getString("CREATED_BY_FULL_NAME") :  rsConexao.getString("CREATED_BY"));
				jobModificationHistory.setModifiedDate(rsConexao.getTimestamp("MODIFIED_DATE"));
				jobModificationHistory.setModifiedBy(rsConexao.getString("MODIFIED_BY"));
				jobModificationHistory.setModifiedByFullName(rsConexao.getString("MODIFIED_BY_FULL_NAME") != null ? rsConexao.getString("MODIFIED_BY_FULL_NAME") :  rsConexao.getString("MODIFIED_BY"));
				lstJobHistoryModification.add(jobModificationHistory);
			}
			rsConexao.close();
			rsConexao = null;
			pstmt.close();
			pstmt = null;
		} catch (Exception ex) {
			logger.error("Error - " + ex.toString());
		} 		
		strReturn = gson.toJson(lstJobHistoryModification);	
		return strReturn;
	}
	
	/**
	 * Switches one job's FG_ATV flag. It checks the lock, copies the current row to JETL_H_JOB,
	 * updates the flag with the modifier and time, commits, closes the connection and tells the
	 * scheduler. The reply is a small Job with the ID, the flag and, on failure, the exception
	 * text. jobID and jobEnableDisable are parsed before the try, so a missing one throws to the
	 * caller.
	 */
	public String enableDisable(LinkedHashMap mapJsonObj) {
		Job jobTmp = new Job();
		jobTmp.setJobID(Integer.parseInt(mapJsonObj.get("jobID").toString()));
		// Y is stored as S. Any other value, such as N, is stored as given.
		jobTmp.setFgAtv(mapJsonObj.get("jobEnableDisable").toString().equals("Y")?"S":mapJsonObj.get("jobEnableDisable").toString());

		try (java.sql.Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE);) {
			String strSQL = "";
			PreparedStatement pstmt = null;
			
			connSQL.setAutoCommit(false);
			
			connSQL.setAutoCommit(false);

			String strLockedUser = jUtils.checkObjectLockByObjectId(
					Integer.parseInt(mapJsonObj.get("jobID").toString()),
					true,
					"JOB");

			// Unlike save, this message gets four arguments: the lock owner, the job name, and the
			// text after the separator in the lock value. A lock value without the separator has
			// no second part, so indexing it throws into the catch.
			if (!strLockedUser.toLowerCase().equals("") && !strLockedUser.split("\\|\\|JETL\\|\\|")[0].toLowerCase().equals(strUserName.toLowerCase())) {
				throw new Exception(JiangUtilsV2
						.messageFormat(
								"13.9",
								new String[] { 
										JiangUtilsV2.messageFormat("13.15"),
										strLockedUser.split("\\|\\|JETL\\|\\|")[0], 
										mapJsonObj.get("jobName").toString(), 
										strLockedUser.split("\\|\\|JETL\\|\\|", Integer.MAX_VALUE)[1] 
										}));
			}
			
			// Only the job row is copied to history here. Dependencies and detail are left
			// untouched, because only FG_ATV changes.
			strSQL = "INSERT INTO JETL_H_JOB (JOB_ID, JOB_NAME, JOB_GROUP_ID, JOB_TYPE_ID, SCHEDULE, RETRY_ATTEMPTS, RETRY_INTERVAL_MINUTES, CONNECTION_ID, COMMAND, JOB_TIMEOUT_MINUTES, JOB_TIMEOUT_IDLE_MINUTES, CREATED_DATE, CREATED_BY, MODIFIED_DATE, MODIFIED_BY, FG_ATV, PARM1, PARM2, PARM3, PARM4, PARM5, PARM6, PARM7, PARM8, COMMENTS, FLG_KEEP_RUNNING_REFRESH, JVM_SETTINGS, DATA_LAKE_ZONE_TYPE_ID, PRIORITY, NODE_ID, IMPORTANCE_ID, FLG_ERROR_EXPECTED) SELECT JOB_ID, JOB_NAME, JOB_GROUP_ID, JOB_TYPE_ID, SCHEDULE, RETRY_ATTEMPTS, RETRY_INTERVAL_MINUTES, CONNECTION_ID, COMMAND, JOB_TIMEOUT_MINUTES, JOB_TIMEOUT_IDLE_MINUTES, CREATED_DATE, CREATED_BY, ?, ?, FG_ATV, PARM1, PARM2, PARM3, PARM4, PARM5, PARM6, PARM7, PARM8, COMMENTS, FLG_KEEP_RUNNING_REFRESH, JVM_SETTINGS, DATA_LAKE_ZONE_TYPE_ID, PRIORITY, NODE_ID, IMPORTANCE_ID, FLG_ERROR_EXPECTED FROM JETL_T_JOB WHERE JOB_ID = ?";
			logger.debug(JiangUtilsV2.messageFormat("13.4", strSQL));
			pstmt = connSQL.prepareStatement(strSQL);
			pstmt.setTimestamp(1, new Timestamp(System.currentTimeMillis()));
			pstmt.setString(2, strUserName);
			pstmt.setInt(3, jobTmp.getJobID());

			startTime = System.currentTimeMillis();
			pstmt.execute();
			endTime = System.currentTimeMillis();
			elapsed = (endTime - startTime);
			logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));
			pstmt.close();

			strSQL = "UPDATE JETL_T_JOB SET MODIFIED_DATE = ?, MODIFIED_BY = ?, FG_ATV = ? WHERE JOB_ID = ? ";
			logger.debug(JiangUtilsV2.messageFormat("13.4", strSQL));
			connSQL.setAutoCommit(false);

			startTime = System.currentTimeMillis();
			pstmt = connSQL.prepareStatement(strSQL);
			pstmt.setTimestamp(1, new Timestamp(System.currentTimeMillis()));
			pstmt.setString(2, strUserName);
			pstmt.setString(3,  jobTmp.getFgAtv());
			pstmt.setInt(4, jobTmp.getJobID());
			pstmt.execute();
			// The commit covers both the history copy and the update. The scheduler request runs
			// only after the connection is closed.
			connSQL.commit();
			endTime = System.currentTimeMillis();
			elapsed = (endTime - startTime);
			logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));
			pstmt.close();

			connSQL.close();
			logger.debug(JiangUtilsV2.messageFormat("13.6"));
			
			
			// atualiza o agendamento dos jobs do workflow
			updateJobScheduleJobWorkflow(String.valueOf(jobTmp.getJobID()), strUserName, jobTmp.getJobID());
			
		} catch (Exception ex) {
			// A lock refusal or a scheduler failure lands here. After a scheduler failure, the
			// database change has already been committed.
			logger.error("Error - " + ex.toString());
			jobTmp.setMessage(ex.toString());
		}
		
		// escreve a resposta no retorno
		String strReturn = gson.toJson(jobTmp);

		return strReturn;
	}

	/**
	 * Moves the jobs of a workflow into another job group; with blnPreview true it only lists the
	 * jobs that would move. The job chain comes from the scheduler and JiangUtilsV2, and
	 * MxGraphUtils picks the items for the given job and source group. Each moved job gets a lock
	 * check, a history copy, a group update, its own commit and a scheduler update, so a failure
	 * on one item leaves the earlier items moved.
	 */
	public String migrateWorkflow(LinkedHashMap mapJsonObj) {

		LinkedList<Job> lstJob = new LinkedList<Job>();
		LinkedHashMap<String, HashMap<String, Object>> mapJobParameter = new LinkedHashMap<String, HashMap<String, Object>>();
		Job jobTmp = new Job();

		// All four keys are parsed before the try, so a missing or malformed one throws to the
		// caller.
		int intJobGroupID = Integer.parseInt(mapJsonObj.get("jobGroupID").toString());
		int intSourceJobGroupID = Integer.parseInt(mapJsonObj.get("sourceJobGroupID").toString());
		int intJobID = Integer.parseInt(mapJsonObj.get("jobID").toString());
		boolean blnPreview = Boolean.parseBoolean(mapJsonObj.get("blnPreview").toString());

		logger.info("intJobGroupID: " + intJobGroupID);
		logger.info("intSourceJobGroupID: " + intSourceJobGroupID);
		logger.info("intJobID: " + intJobID);
		logger.info("blnPreview: " + blnPreview);
		
		try (java.sql.Connection connSQL = this.jUtils.getConnection(0, this.mapConnection, this.mapConnection.get("homeDir"), Integer.MIN_VALUE);) {
			connSQL.setAutoCommit(false);

			String strSQL = "";
			Statement stmt;
			ResultSet rsConexao;
			PreparedStatement pstmtHistory = null;
			PreparedStatement pstmtMigrate = null;

			JiangUtilsV2 jUtils = new JiangUtilsV2(mapConnection, strUserName, true, mapConnection.get("homeDir"), logger);

			// get parameter refresh automatic time
			stmt = connSQL.createStatement();
			// Same REFRESH_AUTOMATICO reading as in getJobWorkflowJSON. An empty value makes
			// parseInt throw into the catch.
			String strRefreshAutomaticoHoraMinuto = "";
			strSQL = "SELECT CONFIG_ID, SHDESC, VALUE FROM JETL_U_CONFIG WHERE SHDESC = 'REFRESH_AUTOMATICO'";
			rsConexao = stmt.executeQuery(strSQL);
			if (rsConexao.next()) {
				strRefreshAutomaticoHoraMinuto = rsConexao.getString("VALUE").replace(":", "");
			}
			rsConexao.close();
			rsConexao = null;
			stmt.close();
			stmt = null;

			// refresh automatic date/time: set to the last scheduled refresh date/time
			Calendar cal = Calendar.getInstance();
			SimpleDateFormat sdf = new SimpleDateFormat("HHmm");
			if (Integer.parseInt(sdf.format(cal.getTime()).toString()) >= Integer.parseInt(
					strRefreshAutomaticoHoraMinuto)) {
				cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(strRefreshAutomaticoHoraMinuto.substring(0, 2)));
				cal.set(Calendar.MINUTE, Integer.parseInt(strRefreshAutomaticoHoraMinuto.substring(2, 4)));
			} else {
				cal.add(Calendar.DAY_OF_MONTH, -1);
				cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(strRefreshAutomaticoHoraMinuto.substring(0, 2)));
				cal.set(Calendar.MINUTE, Integer.parseInt(strRefreshAutomaticoHoraMinuto.substring(2, 4)));
			}

			// The map builder receives one minute before now, in milliseconds, as its cutoff.
			long lastUpdate = Calendar.getInstance().getTimeInMillis() - (60 * 1000);

			MxGraphUtils mxGraphUtils = new MxGraphUtils(mapConnection.get("logProperties"), mapConnection, strUserName, this.mapConnection.get("homeDir"), false );
			LinkedHashMap<String, HashMap<String, String>> lstItems = null;
			LinkedHashMap<String, HashMap<String, Object>> mapJobParameterReturnTmp;

			// The chain is fetched for the given job with group mode N, even though the move
			// targets a group.
			mapJobParameterReturnTmp = buscarCadeiaJobs(mapJsonObj.get("jobID").toString(), strUserName, false);
			mapJobParameter = jUtils.getJobMapWithDepedency(
					mapJsonObj.get("jobID").toString(),
					new LinkedHashMap<String, HashMap<String, Object>>(),
					false,
					lastUpdate, 
					mapJobParameterReturnTmp, 
					false,
					true );
			
			// The loop reads JOB_ID, JOB_NAME, JOB_TYPE, JOB_GROUP and JOB_GROUP_ID from each
			// returned item. The logged size shows how many jobs the move covers.
			lstItems = mxGraphUtils.getWorkflowObjectList(
					String.valueOf(intJobID), 
					String.valueOf(intSourceJobGroupID), 
					mapJobParameter);
			logger.info("lstItem.size -> " + lstItems.size());
			
			// The statements are prepared once and reused for every item. In preview mode they
			// stay null and are never used.
			if (!blnPreview) {
				strSQL = "INSERT INTO JETL_H_JOB (JOB_ID, JOB_NAME, JOB_GROUP_ID, JOB_TYPE_ID, SCHEDULE, RETRY_ATTEMPTS, RETRY_INTERVAL_MINUTES, CONNECTION_ID, COMMAND, JOB_TIMEOUT_MINUTES, JOB_TIMEOUT_IDLE_MINUTES, CREATED_DATE, CREATED_BY, MODIFIED_DATE, MODIFIED_BY, FG_ATV, PARM1, PARM2, PARM3, PARM4, PARM5, PARM6, PARM7, PARM8, COMMENTS, FLG_KEEP_RUNNING_REFRESH, JVM_SETTINGS, DATA_LAKE_ZONE_TYPE_ID, PRIORITY, NODE_ID, IMPORTANCE_ID, FLG_ERROR_EXPECTED) SELECT JOB_ID, JOB_NAME, JOB_GROUP_ID, JOB_TYPE_ID, SCHEDULE, RETRY_ATTEMPTS, RETRY_INTERVAL_MINUTES, CONNECTION_ID, COMMAND, JOB_TIMEOUT_MINUTES, JOB_TIMEOUT_IDLE_MINUTES, CREATED_DATE, CREATED_BY, ?, ?, FG_ATV, PARM1, PARM2, PARM3, PARM4, PARM5, PARM6, PARM7, PARM8, COMMENTS, FLG_KEEP_RUNNING_REFRESH, JVM_SETTINGS, DATA_LAKE_ZONE_TYPE_ID, PRIORITY, NODE_ID, IMPORTANCE_ID, FLG_ERROR_EXPECTED FROM JETL_T_JOB WHERE JOB_ID = ?";
				logger.debug(JiangUtilsV2.messageFormat("13.4", strSQL));
				pstmtHistory = connSQL.prepareStatement(strSQL);
				
				strSQL = "UPDATE JETL_T_JOB SET MODIFIED_DATE = ?, MODIFIED_BY = ?, JOB_GROUP_ID = ? WHERE JOB_ID = ? ";
				logger.debug(JiangUtilsV2.messageFormat("13.4", strSQL));
				pstmtMigrate = connSQL.prepareStatement(strSQL);
			}

			startTime = System.currentTimeMillis();
			for (String keyTmp : lstItems.keySet()) {
				if (!blnPreview) {
					// Same lock-owner check as in save. A refusal throws out of the loop, with the
					// earlier items already committed.
					String strLockedUser = jUtils.checkObjectLockByObjectId(
							Integer.valueOf(lstItems.get(keyTmp).get("JOB_ID")),
							true,
							"JOB");

					if (!strLockedUser.toLowerCase().equals("") && !strLockedUser.split("\\|\\|JETL\\|\\|")[0].toLowerCase().equals(strUserName.toLowerCase())) {
						throw new Exception(JiangUtilsV2
								.messageFormat(
										"13.9",
										new String[] { 
												JiangUtilsV2.messageFormat("13.15"),
												strLockedUser.split("\\|\\|JETL\\|\\|")[0], 
												lstItems.get(keyTmp).get("JOB_NAME") }));
					}
					// history
					pstmtHistory.setTimestamp(1, new Timestamp(System.currentTimeMillis()));
					pstmtHistory.setString(2, strUserName);
					pstmtHistory.setInt(3, Integer.valueOf(lstItems.get(keyTmp).get("JOB_ID")));

					startTime = System.currentTimeMillis();
					pstmtHistory.execute();
					
					// migration
					pstmtMigrate.setTimestamp(1, new Timestamp(System.currentTimeMillis()));
					pstmtMigrate.setString(2, strUserName);
					pstmtMigrate.setInt(3, intJobGroupID);
					pstmtMigrate.setInt(4, Integer.valueOf(lstItems.get(keyTmp).get("JOB_ID")));
					pstmtMigrate.execute();

					// Committing per item makes each move durable before the scheduler is told
					// about it.
					connSQL.commit();
					
					// updates the job scheduling
					updateJobScheduleJobWorkflow(lstItems.get(keyTmp).get("JOB_ID"), strUserName, Integer.valueOf(lstItems.get(keyTmp).get("JOB_ID")));

				}else {
					// Preview builds a light Job per item, filling only the ID, name, type and
					// group fields.
					jobTmp = new Job();
					jobTmp.setJobID(Integer.parseInt(lstItems.get(keyTmp).get("JOB_ID")));
					jobTmp.setJobName(lstItems.get(keyTmp).get("JOB_NAME"));
					jobTmp.setJobType(lstItems.get(keyTmp).get("JOB_TYPE"));					
					jobTmp.setJobGroup(lstItems.get(keyTmp).get("JOB_GROUP"));	
					jobTmp.setJobGroupID(Integer.parseInt(lstItems.get(keyTmp).get("JOB_GROUP_ID")));							
					jobTmp.setJobType(lstItems.get(keyTmp).get("JOB_TYPE"));	
					lstJob.add(jobTmp);
				}
			}
			
			logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));
			if (!blnPreview) {
				pstmtHistory.close();
				pstmtHistory = null;
	
				pstmtMigrate.close();
				pstmtMigrate = null;
			}
			connSQL.close();
			logger.debug(JiangUtilsV2.messageFormat("13.6"));
			endTime = System.currentTimeMillis();
			elapsed = (endTime - startTime);
			
		} catch (Exception ex) {
			logger.error("Error - " + ex.toString());
			jobTmp.setMessage(ex.toString());
		}
		
		// writes the response to the return
		String strReturn = "";
		// A real run replies with a single Job whose message holds any error. A preview replies
		// with the list, even when an error cut it short.
		if (!blnPreview) {
			strReturn = gson.toJson(jobTmp);
		}else {
			strReturn = gson.toJson(lstJob);
		}

		return strReturn;
	}

    /**
     * Deletes one job or a list of jobs. For each job it checks the lock and records what is
     * needed later: the type, the command, how many jobs share that command, and which jobs depend
     * on this one. It then copies the job to history, removes its dependency links in both
     * directions and deletes the job, detail and lock rows, commits, and updates the scheduler.
     * The JSON reply lists the deleted jobs; a job that was the only user of its command is
     * labelled with the linked object's name.
     */
    public String delete(LinkedHashMap mapJsonObj) {
        ArrayList<Job> lstJobResult = new ArrayList<Job>();
        ArrayList<Integer> arrJobID = new ArrayList<Integer>();
        ArrayList<String> arrJobName = new ArrayList<String>();
        // A batch request carries arrJobID and arrJobName as JSON arrays. Otherwise the single
        // jobID and jobName keys are read.
        if (mapJsonObj.containsKey("arrJobID")) {
            JSONArray jsonArrayTmp = (JSONArray) mapJsonObj.get("arrJobID");
            for (int i = 0; i < jsonArrayTmp.size(); i++) {
                // The JSON parser delivers whole numbers as Long, so each element is cast to long
                // and then narrowed to int.
                arrJobID.add(Integer.valueOf(Long.valueOf((long) jsonArrayTmp.get(i)).intValue()));
            }

            jsonArrayTmp = (JSONArray) mapJsonObj.get("arrJobName");
            for (int i = 0; i < jsonArrayTmp.size(); i++) {
                arrJobName.add(jsonArrayTmp.get(i).toString());
            }
        } else {
            arrJobID.add(Integer.parseInt(mapJsonObj.get("jobID").toString()));
            arrJobName.add(mapJsonObj.get("jobName").toString());
        }

        try (Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE);) {
            for (int jobCount = 0; jobCount < arrJobID.size(); jobCount++) {
                // job is the shared field and is replaced for every ID, so saveHistory below works
                // on this iteration's job.
                job = new Job();
                job.setJobID(arrJobID.get(jobCount));
                // Names are used only when both arrays have the same length; otherwise each name
                // is empty.
                job.setJobName((arrJobName.size() == arrJobID.size()) ? arrJobName.get(jobCount) : "");
                connSQL.setAutoCommit(false);

                // CHECK OBJECT LOCK
                String strLockedUser = jUtils.checkObjectLockByObjectId(job.getJobID(), true, "JOB");
                // A refusal throws out of the loop to the outer catch. Earlier jobs stay deleted
                // and committed, this job is added to the reply with the message, and later jobs
                // are not tried.
                if (!(strLockedUser.toLowerCase().equals("")) && !(strLockedUser.split("\\|\\|JETL\\|\\|")[0].toLowerCase().equals(strUserName.toLowerCase()))) {
                    throw new Exception(JiangUtilsV2.messageFormat("13.9", new String[]{JiangUtilsV2.messageFormat("13.15"), strLockedUser, job.getJobName().toString()}));
                }

                // GET JOB DETAILS
                strCommand = "SELECT A.JOB_ID, A.COMMAND, B.SHDESC JOB_TYPE, (SELECT COUNT(0) QTD FROM JETL_T_JOB C WHERE C.JOB_TYPE_ID = A.JOB_TYPE_ID AND C.COMMAND = A.COMMAND) QTD_COMMAND FROM JETL_T_JOB A INNER JOIN JETL_R_JOB_TYPE B ON A.JOB_TYPE_ID = B.JOB_TYPE_ID WHERE A.JOB_ID = ?";
                logger.debug(JiangUtilsV2.messageFormat("13.4", strCommand));
                PreparedStatement pstmt = connSQL.prepareStatement(strCommand);
                pstmt.setInt(1, job.getJobID());
                startTime = System.currentTimeMillis();
                ResultSet rs = pstmt.executeQuery();
                // QTD_COMMAND counts the jobs of the same type with the same command, this one
                // included, so 1 later means no other job uses the command. For a job ID that is
                // not found, no row is read and the type stays unset.
                while (rs.next()) {
                    job.setJobType(rs.getString("JOB_TYPE"));
                    job.setQtdCommandsLinked(rs.getInt("QTD_COMMAND"));
                    job.setCommand(rs.getString("COMMAND"));
                }
                rs.close();
                rs = null;

                // GET JOBS DEPENDING ON THIS JOB
                ArrayList<Integer> lstJobConditions = new ArrayList<>();
                // Jobs that list this one as a dependency are collected before their links are
                // deleted, so the scheduler can be told to refresh them afterwards.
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
                logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));
                pstmt.close();

                // SAVE HISTORY
                saveHistory(connSQL);

                // DELETE JOB CONDITION
                strCommand = "DELETE FROM JETL_L_JOB_DEPENDENCY WHERE JOB_ID = ?";
                // saveHistory, called just above, has already copied this job's rows to history in
                // the same transaction, before any of these deletes.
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
                // One commit per job covers the history copies and all the deletes.
                connSQL.commit();
                endTime = System.currentTimeMillis();
                elapsed = endTime - startTime;
                logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));
                pstmt.close();
                pstmt = null;

                // DELETE JOB FROM SCHEDULE
                logger.debug(JiangUtilsV2.messageFormat("13.6"));
                // The scheduler gets the job ID as text in the name slot and 0 as the ID. A
                // failure throws to the outer catch after the database rows are already gone.
                deleteJobScheduleJobWorkflow(String.valueOf(job.getJobID()), strUserName, 0);
                if (lstJobConditions != null && lstJobConditions.size() > 0) {
                    for (Integer intJobIdTmp : lstJobConditions) {
                        // Each job that depended on the deleted one is sent to the scheduler
                        // again, because its conditions have changed.
                        updateJobScheduleJobWorkflow(String.valueOf(intJobIdTmp), strUserName, intJobIdTmp);
                    }
                }

                // LOAD LABEL OF THE LINKED COMMAND
                try {
                    // The label lookup runs only when this job was the only user of its command,
                    // and it treats COMMAND as the numeric ID of the linked object. A null type or
                    // a non-numeric command throws into the catch below, and the job is then left
                    // out of the reply list.
                    if ((job.getJobType().equals("ETL")) && job.getQtdCommandsLinked() == 1) {
                        // Each lookup opens its own connection and closes it on exit. An SQL error
                        // here only skips the label.
                        try (Connection connSQLTmp = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE);
                        ) {
                            strCommand = "SELECT A.ETL_ID, A.ETL_NAME FROM JETL_T_ETL A WHERE A.ETL_ID = ?";
                            logger.debug(JiangUtilsV2.messageFormat("13.4", strCommand));
                            pstmt = connSQLTmp.prepareStatement(strCommand);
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

                    // Only jobs that get through the label step reach the reply list.
                    lstJobResult.add(job);
                } catch (Exception ex) {
                    logger.error(JiangUtilsV2.messageFormat("1.32", ex.toString()));
                }
            }
            // The connection is closed here. The try-with-resources close that follows has no
            // further effect on a connection that is already closed.
            if (connSQL != null && !connSQL.isClosed()) {
                connSQL.close();
            }
        } catch (Exception ex) {
            logger.error("Error - " + ex.toString());
            // The field job is the one from the failing iteration, so the reply ends with that job
            // carrying the error text.
            if (job == null) {
                job = new Job();
            }
            job.setMessage(ex.toString());
            lstJobResult.add(job);
        }

        String strReturn = gson.toJson(lstJobResult);

        return strReturn;
    }

	/**
	 * Builds a Job from the parsed JSON map and saves it through save(Job). Required keys are
	 * jobID, jobName, jobGroupID, jobTypeID, retryAttempts, retryIntervalMinutes, modifiedBy, a
	 * jobDependency array and a jobDetail object with its five text keys. A missing required key
	 * throws here, before save catches anything. Optional keys get defaults: empty text, 0 for IDs
	 * and timeouts, N for flgErrorExpected and 99 for priority.
	 */
	@SuppressWarnings("unchecked")
	public Job save(LinkedHashMap<?,?> mapJsonObj) {
		
		job = new Job();
		
		// jobID 0 makes save insert a new job; any other ID updates that job.
		job.setJobID(Integer.parseInt(mapJsonObj.get("jobID").toString()));
		job.setJobName(mapJsonObj.get("jobName").toString());
		job.setJobGroupID(Integer.parseInt(mapJsonObj.get("jobGroupID").toString()));
		job.setJobTypeID(Integer.parseInt(mapJsonObj.get("jobTypeID").toString()));
		
		job.setSchedule(mapJsonObj.get("schedule") == null ? "" : mapJsonObj.get("schedule").toString());
		job.setRetryAttempts(Integer.parseInt(mapJsonObj.get("retryAttempts").toString()));
		job.setRetryIntervalMinutes(Integer.parseInt(mapJsonObj.get("retryIntervalMinutes").toString()));
		job.setFlgErrorExpected(mapJsonObj.get("flgErrorExpected") == null ? "N" : mapJsonObj.get("flgErrorExpected").toString());
		
		// connectionID defaults to 0 only when the key is absent, so an empty string would fail to
		// parse. The three IDs below also treat an empty string as 0.
		job.setConnectionID(Integer.parseInt(mapJsonObj.get("connectionID") == null ? "0" : mapJsonObj.get("connectionID").toString()));
		job.setDataLakeZoneTypeID(Integer.parseInt(mapJsonObj.get("dataLakeZoneTypeID") == null || mapJsonObj.get("dataLakeZoneTypeID").toString().equals("") ? "0" : mapJsonObj.get("dataLakeZoneTypeID").toString()));
		job.setNodeID(Integer.parseInt(mapJsonObj.get("nodeID") == null || mapJsonObj.get("nodeID").toString().equals("") ? "0" : mapJsonObj.get("nodeID").toString()));
		// priority defaults to 99 when the key is absent.
		job.setPriority(Integer.parseInt(mapJsonObj.get("priority") == null ? "99" : mapJsonObj.get("priority").toString()));
		job.setImportanceID(Integer.parseInt(mapJsonObj.get("importanceID") == null || mapJsonObj.get("importanceID").toString().equals("") ? "0" : mapJsonObj.get("importanceID").toString()));
			
		job.setCommand(mapJsonObj.get("command") == null ? "" : mapJsonObj.get("command").toString());
		job.setJobTimeoutMinutes(Integer.parseInt(mapJsonObj.get("jobTimeoutMinutes") == null ? "0" : mapJsonObj.get("jobTimeoutMinutes").toString()));
		job.setJobTimeoutIdleMinutes(Integer.parseInt(mapJsonObj.get("jobTimeoutIdleMinutes") == null ? "0" : mapJsonObj.get("jobTimeoutIdleMinutes").toString()));
		job.setModifiedBy(mapJsonObj.get("modifiedBy").toString());
		
		job.setFgAtv(mapJsonObj.get("fgAtv") == null ? "" : mapJsonObj.get("fgAtv").toString());
		job.setParm1(mapJsonObj.get("parm1") == null ? "" : mapJsonObj.get("parm1").toString());
		job.setParm2(mapJsonObj.get("parm2") == null ? "" : mapJsonObj.get("parm2").toString());
		job.setParm3(mapJsonObj.get("parm3") == null ? "" : mapJsonObj.get("parm3").toString());
		job.setParm4(mapJsonObj.get("parm4") == null ? "" : mapJsonObj.get("parm4").toString());
		job.setParm5(mapJsonObj.get("parm5") == null ? "" : mapJsonObj.get("parm5").toString());
		job.setParm6(mapJsonObj.get("parm6") == null ? "" : mapJsonObj.get("parm6").toString());
		job.setParm7(mapJsonObj.get("parm7") == null ? "" : mapJsonObj.get("parm7").toString());
		job.setParm8(mapJsonObj.get("parm8") == null ? "" : mapJsonObj.get("parm8").toString());
		job.setComments(mapJsonObj.get("comments") == null ? "" : mapJsonObj.get("comments").toString());
		
		job.setFlgKeepRunningRefresh(mapJsonObj.get("flgKeepRunningRefresh") == null ? "" : mapJsonObj.get("flgKeepRunningRefresh").toString());
		job.setJvmSettings(mapJsonObj.get("jvmSettings") == null ? "" : mapJsonObj.get("jvmSettings").toString());
		
		ArrayList<JobDependency> lstJobDependency = new ArrayList<>();
		
		JSONArray arrJobDependencyTmp = (JSONArray) mapJsonObj.get("jobDependency");
		
		// Each element is cast to LinkedHashMap and must hold jobIDDependency, status and
		// conditionType. An empty array gives an empty dependency list, which clears the job's
		// dependencies on update.
		for (int s = 0; s < arrJobDependencyTmp.size(); s++) {
			
			LinkedHashMap<?,?> objJobDependency = (LinkedHashMap<?,?>) arrJobDependencyTmp.get(s);
			
			JobDependency jobDependencyTmp = new JobDependency();
			jobDependencyTmp.setJobIDDependency(Integer.parseInt(objJobDependency.get("jobIDDependency").toString()));
			jobDependencyTmp.setStatus(Integer.parseInt(objJobDependency.get("status").toString()));
			jobDependencyTmp.setConditionType(objJobDependency.get("conditionType").toString());
			
			lstJobDependency.add(jobDependencyTmp);
			
		}
		
		job.setJobDependency(lstJobDependency);	

		LinkedHashMap<?,?> objJobDetail = (LinkedHashMap<?,?>) mapJsonObj.get("jobDetail");
		JobDetail jobDetail = new JobDetail();
		jobDetail.setSourceResponsible(objJobDetail.get("sourceResponsible").toString());
		jobDetail.setSourceAreaResponsible(objJobDetail.get("sourceAreaResponsible").toString());
		jobDetail.setActuationProcess(objJobDetail.get("actuationProcess").toString());
		jobDetail.setFilePeriodicity(objJobDetail.get("filePeriodicity").toString());
		jobDetail.setObjectiveAbstract(objJobDetail.get("objectiveAbstract").toString());
		
		job.setJobDetail(jobDetail);

		// The saved job, now carrying a new ID or an error message, replaces the field and is
		// returned.
		job = this.save(job);
		
		return job;
		
	}

	/**
	 * Returns dashboard counts as strings of the form KEY||JETL||count, for example
	 * JOBS_ACTIVE||JETL||42. It counts active jobs except those of type CHECK, then active users,
	 * then execution log rows grouped into ERROR_RETRY, WAITING, EXECUTING and FINISHED. Errors
	 * are logged, and the counts gathered so far are returned.
	 */
	@SuppressWarnings("rawtypes")
	public String getCountStatisticsJSON(LinkedHashMap mapJsonObj) {
		
		LinkedList<String> lstCountStatitics = new LinkedList<String>();
		
		String strCountStatisticsTmp = "";
		
		// collectDate is compared with equals on the raw object and then kept as text. An absent
		// or empty value means no date filter.
		String strCollectDate = mapJsonObj.get("collectDate") == null || mapJsonObj.get("collectDate").equals("") ? "" : mapJsonObj.get("collectDate").toString();			

		try {
		
			try (java.sql.Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE);) {

				connSQL.setAutoCommit(false);
				
				// JOBS_ACTIVE
				
				String strSQL = "SELECT COUNT(0) QTD FROM JETL_T_JOB A LEFT OUTER JOIN JETL_R_JOB_TYPE B ON A.JOB_TYPE_ID = B.JOB_TYPE_ID WHERE A.FG_ATV = 'S' AND B.SHDESC <> 'CHECK'";
				
				// The condition on B.SHDESC drops jobs without a type row: their SHDESC is null,
				// the comparison yields no match, and they are not counted.
				PreparedStatement pstmt = connSQL.prepareStatement(strSQL);
				
				ResultSet rsConexao = pstmt.executeQuery();
				
				if (rsConexao.next()) {
					
					strCountStatisticsTmp = "JOBS_ACTIVE||JETL||" + rsConexao.getString("QTD");
					lstCountStatitics.add(strCountStatisticsTmp);
				
				}
				
				rsConexao.close();
				rsConexao = null;
				pstmt.close();
				pstmt = null;
	
				// USERS_ACTIVE
				
				strSQL = "SELECT COUNT(0) QTD FROM JETL_T_USER A WHERE A.FG_ATV = 'S'";
				
				pstmt = connSQL.prepareStatement(strSQL);
				
				rsConexao = pstmt.executeQuery();
				
				if (rsConexao.next()) {
					
					strCountStatisticsTmp = "USERS_ACTIVE||JETL||" + rsConexao.getString("QTD");
					lstCountStatitics.add(strCountStatisticsTmp);
				
				}

				rsConexao.close();
				rsConexao = null;
				pstmt.close();
				pstmt = null;

				// WAITING EXECUTING FINISHED ERROR_RETRY 
				
				strSQL = "select \r\n"
						+ "\tcase when STATUS in (4,5) then 'ERROR_RETRY'\r\n"
						+ "\t     when STATUS in (1) then 'WAITING'\r\n"
						+ "\t     when STATUS in (2) then 'EXECUTING'\r\n"
						+ "\t     when STATUS in (3) then 'FINISHED'\r\n"
						+ "\tend STATUS, SUM(CASE WHEN A.FG_ATV = 'S' AND A.STATUS IN (1,2,4,5) THEN 1 WHEN A.STATUS = 3 THEN 1 ELSE 0 END) QTD\r\n"
						+ "from JETL_E_JOB_LOG A \r\n"
						+ "where 1=1 \r\n"
						+ (!strCollectDate.equals("") ? "AND DATE_FORMAT(A.MODIFIED_DATE , '%Y-%m-%d') = ?" : " AND A.FG_ATV = 'S' ")
						+ "group by \r\n"
						+ "case when STATUS in (4,5) then 'ERROR_RETRY'\r\n"
						+ "\t     when STATUS in (1) then 'WAITING'\r\n"
						+ "\t     when STATUS in (2) then 'EXECUTING'\r\n"
						+ "\t     when STATUS in (3) then 'FINISHED'\r\n"
						+ "\tend";
				
				// With a date, rows modified that day count when they are active and in status 1,
				// 2, 4 or 5, or when they are in status 3 whatever their flag. Without a date,
				// only active rows are read. Other statuses, such as 6, fall into a null group
				// that appears as null||JETL||0.
				pstmt = connSQL.prepareStatement(strSQL);
				
				if (!strCollectDate.equals("")) {
				
					pstmt.setString(1, strCollectDate);
					
				}
				
				rsConexao = pstmt.executeQuery();
				
				while (rsConexao.next()) {
										
					strCountStatisticsTmp = rsConexao.getString("STATUS") + "||JETL||" + rsConexao.getString("QTD");
					lstCountStatitics.add(strCountStatisticsTmp);

				}
				
				rsConexao.close();
				rsConexao = null;
				pstmt.close();
				pstmt = null;
				
			}
			
		} catch(Exception ex) {
			
			logger.error("Error - " + ex.toString());
			
		}
					
		String strReturn = gson.toJson(lstCountStatitics);
		
		return strReturn;
		
	}
	
	/**
	 * Counts log rows per creation hour of one day, today by default in yyyy-MM-dd form, as
	 * HH||JETL||count, for example 07||JETL||15. Hours with no rows do not appear.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public String getCountStartedByHourJSON(LinkedHashMap mapJsonObj) {
		
		LinkedList<String> lstCountStatitics = new LinkedList<String>();
		
		String strCountStatisticsTmp = "";
		
		String strCollectDate = mapJsonObj.get("collectDate") == null || mapJsonObj.get("collectDate").equals("") ? new SimpleDateFormat("yyyy-MM-dd").format(System.currentTimeMillis()) : mapJsonObj.get("collectDate").toString();			

		try {
		
			try (java.sql.Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE);) {

				connSQL.setAutoCommit(false);
				
				// STARTED BY HOUR
				
				String strSQL = "select DATE_FORMAT(A.CREATED_DATE, '%H') HOUR, COUNT(0) QTD\r\n"
						+ "from JETL_E_JOB_LOG A \r\n"
						+ "where 1=1 \r\n"
						+ (!strCollectDate.equals("") ? "AND DATE_FORMAT(A.CREATED_DATE , '%Y-%m-%d') = ?" : "")
						+ "group by DATE_FORMAT(A.CREATED_DATE, '%H') \r\n"
						+ "order by 1";
				
				PreparedStatement pstmt = connSQL.prepareStatement(strSQL);
				
				// The date is compared with the yyyy-MM-dd text of CREATED_DATE, so a caller's
				// value must use that form, like the default built above.
				if (!strCollectDate.equals("")) {
				
					pstmt.setString(1, strCollectDate);
					
				}
				
				ResultSet rsConexao = pstmt.executeQuery();
				
				while (rsConexao.next()) {
										
					strCountStatisticsTmp = rsConexao.getString("HOUR") + "||JETL||" + rsConexao.getString("QTD");
					lstCountStatitics.add(strCountStatisticsTmp);

				}
				
				rsConexao.close();
				rsConexao = null;
				pstmt.close();
				pstmt = null;
												
			}
			
		} catch(Exception ex) {
			
			logger.error("Error - " + ex.toString());
			
		}
					
		String strReturn = gson.toJson(lstCountStatitics);
		
		return strReturn;
		
	}

	/**
	 * Returns the longest executions of active jobs. For each job and calendar day only the run
	 * with the largest span from CREATED_DATE to MODIFIED_DATE is kept; the rows are then ordered
	 * by that span and cut to maximumPoints, 20 by default. collectDate defaults to today, and
	 * startTime and endTime are HHmm texts bounding the creation time. A bad maximumPoints reaches
	 * the caller through rethrow; query errors give the rows read so far.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public String getLongerExecutionJSON(LinkedHashMap mapJsonObj) {
		try {
			LinkedList<JobExecutionHistory> lstJobHistoryExecution = new LinkedList<JobExecutionHistory>();

			String strCollectDate = (mapJsonObj.get("collectDate") != null && !mapJsonObj.get("collectDate").equals("")) ? mapJsonObj.get("collectDate").toString()
					: new SimpleDateFormat("yyyy-MM-dd").format(System.currentTimeMillis());
			int intMaximumPoints = (mapJsonObj.get("maximumPoints") != null) ? Integer.parseInt(mapJsonObj.get("maximumPoints").toString()) : 20;
			String strStartTime = (mapJsonObj.get("startTime") != null) ? mapJsonObj.get("startTime").toString() : "";
			String strEndTime = (mapJsonObj.get("endTime") != null) ? mapJsonObj.get("endTime").toString() : "";
			// Ranking example: a job that ran for 300 s and for 900 s on the same day keeps only
			// its 900-second run.
			try (java.sql.Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE);) {
				connSQL.setAutoCommit(false);

				// Keeps, per job and day, only the execution that took the longest
				String strSQL = "select A.PSEQ, A.JOB_ID, B.JOB_NAME, A.REFERENCE_DATE, A.FLG_MANUAL, A.SOURCE_COUNT, A.DESTINY_COUNT, A.EXCLUSION_COUNT, A.STATUS \r\n"
						+ "	, A.STATUS_DESC, B.JOB_GROUP_ID, C.SHDESC JOB_GROUP, B.JOB_TYPE_ID, D.SHDESC JOB_TYPE, B.IMPORTANCE_ID, G.SHDESC IMPORTANCE \r\n"
						+ "	, A.MESSAGE, A.CREATED_DATE, A.CREATED_BY, A.MODIFIED_DATE, A.MODIFIED_BY, A.EXECUTION_START, B.FG_ATV, A.FLG_DEPENDENCY, A.ID_UPDATE_SCHEDULE, A.ID_DEPENDENCY_KEEP, A.EXPUNGED_LOG, A.HOSTNAME, A.PID \r\n "
						+ ", E.FULL_NAME CREATED_BY_FULL_NAME, F.FULL_NAME MODIFIED_BY_FULL_NAME "
						+ "FROM (\r\n" + "	select timestampdiff(SECOND, A.CREATED_DATE, A.MODIFIED_DATE) DIFF_SECONDS\r\n"
						+ "	, A.PSEQ, A.JOB_ID, A.REFERENCE_DATE, A.FLG_MANUAL, A.SOURCE_COUNT, A.DESTINY_COUNT, A.EXCLUSION_COUNT, A.STATUS \r\n"
						+ "	, CASE WHEN A.STATUS = 1 THEN 'WAITING' WHEN A.STATUS = 2 THEN 'RUNNING' WHEN A.STATUS = 3 THEN 'OK' WHEN A.STATUS = '4' THEN 'ERROR' WHEN A.STATUS = '5' THEN 'ERROR_RETRY' WHEN A.STATUS = '6' THEN 'ERROR_EXPECTED' ELSE '' END STATUS_DESC \r\n"
						+ "	, A.MESSAGE, A.CREATED_DATE, A.CREATED_BY, A.MODIFIED_DATE, A.MODIFIED_BY, A.EXECUTION_START, A.FG_ATV, A.FLG_DEPENDENCY, A.ID_UPDATE_SCHEDULE, A.ID_DEPENDENCY_KEEP, A.EXPUNGED_LOG, A.HOSTNAME, A.PID \r\n"
						+ "	, ROW_NUMBER() OVER(PARTITION BY A.JOB_ID, DATE_FORMAT(A.CREATED_DATE , '%Y-%m-%d') ORDER BY TIMESTAMPDIFF(SECOND, A.CREATED_DATE, A.MODIFIED_DATE) DESC) RNK_JOB\r\n"
						+ "	FROM JETL_E_JOB_LOG A \r\n"
						+ "	WHERE 1=1 \r\n"
						+ (!strCollectDate.equals("") ? "AND DATE_FORMAT(A.CREATED_DATE , '%Y-%m-%d') = ?" : "")
						+ (!strStartTime.equals("") ? " AND DATE_FORMAT(A.CREATED_DATE , '%H%i') >= ?" : "") + (!strEndTime.equals("") ? "	AND DATE_FORMAT(A.CREATED_DATE , '%H%i') <= ?" : "") + ") A \r\n"
						+ "INNER JOIN JETL_T_JOB B ON A.JOB_ID = B.JOB_ID AND B.FG_ATV = 'S' \r\n" + "LEFT OUTER JOIN JETL_R_JOB_GROUP C ON B.JOB_GROUP_ID = C.JOB_GROUP_ID\r\n"
						+ "LEFT OUTER JOIN JETL_R_JOB_TYPE D ON B.JOB_TYPE_ID = D.JOB_TYPE_ID\r\n"
						+ "LEFT OUTER JOIN JETL_T_USER E ON A.CREATED_BY = E.LOGIN \r\n" + "LEFT OUTER JOIN JETL_T_USER F ON A.MODIFIED_BY = F.LOGIN \r\n"
						+ "LEFT OUTER JOIN JETL_R_IMPORTANCE G ON B.IMPORTANCE_ID = G.IMPORTANCE_ID \r\n" + "WHERE RNK_JOB = 1\r\n";

				// The filters apply to the ranked rows and test only job-level columns, so a
				// filter never brings a job's second-longest run forward. Keys are appended in map
				// order and bound in the same order in the second loop.
				for (Object strKeyJson : mapJsonObj.keySet()) {
					if (mapJsonObj.get(strKeyJson) != null && !mapJsonObj.get(strKeyJson).toString().equals("")) {
						if (strKeyJson.toString().equals("jobID")) {
							strSQL += " AND A.JOB_ID = ?";
						} else if (strKeyJson.toString().equals("jobName")) {
							strSQL += " AND B.JOB_NAME LIKE ?";
						} else if (strKeyJson.toString().equals("jobType")) {
							strSQL += " AND B.JOB_TYPE_ID = ?";
						} else if (strKeyJson.toString().equals("jobGroup")) {
							strSQL += " AND B.JOB_GROUP_ID = ?";
						} else if (strKeyJson.toString().equals("jobKeepRunningOnRefresh")) {
							strSQL += " AND B.FLG_KEEP_RUNNING_REFRESH = ?";
						} else if (strKeyJson.toString().equals("jobTypeName")) {
							strSQL += " AND D.SHDESC = ?";
						} else if (strKeyJson.toString().equals("jobCommand")) {
							strSQL += " AND B.COMMAND = ?";
						} else if (strKeyJson.toString().equals("jobImportance")) {
							strSQL += " AND B.IMPORTANCE_ID = ?";
						} else if (strKeyJson.toString().equals("modifiedDate")) {
							strSQL += " AND B.MODIFIED_DATE = ?";
						}
					}
				}

				strSQL += " ORDER BY A.DIFF_SECONDS DESC\r\n" + "LIMIT ?";
				PreparedStatement pstmt = connSQL.prepareStatement(strSQL);
				int countParameters = 1;
				if (!strCollectDate.equals("")) {
					pstmt.setString(countParameters, strCollectDate);
					countParameters++;
				}

				// Start and end are bound in the order their conditions appear in the text, start
				// first. With startTime 0800 and endTime 1200, runs created from 08:00 through the
				// minute 12:00 are counted.
				if (!strStartTime.equals("") && !strEndTime.equals("")) {
					pstmt.setString(countParameters, strStartTime);
					countParameters++;
					pstmt.setString(countParameters, strEndTime);
					countParameters++;
				} else if (!strStartTime.equals("")) {
					pstmt.setString(countParameters, strStartTime);
					countParameters++;
				} else if (!strEndTime.equals("")) {
					pstmt.setString(countParameters, strEndTime);
					countParameters++;
				}

				for (Object strKeyJson : mapJsonObj.keySet()) {
					if (mapJsonObj.get(strKeyJson) != null && !mapJsonObj.get(strKeyJson).toString().equals("")) {
						if (strKeyJson.toString().equals("daysWithError") || strKeyJson.toString().equals("errorType")) {
							// These keys add no condition to this query, so nothing is bound for them.
						} else {
							if (strKeyJson.toString().equals("jobID")) {
								pstmt.setInt(countParameters, Integer.parseInt(mapJsonObj.get(strKeyJson).toString()));
								countParameters++;
							} else if (strKeyJson.toString().equals("jobName")) {
								pstmt.setString(countParameters, "%" + mapJsonObj.get(strKeyJson).toString() + "%");
								countParameters++;
							} else if (strKeyJson.toString().equals("jobType")) {
								pstmt.setInt(countParameters, Integer.parseInt(mapJsonObj.get(strKeyJson).toString()));
								countParameters++;
							} else if (strKeyJson.toString().equals("jobGroup")) {
								pstmt.setInt(countParameters, Integer.parseInt(mapJsonObj.get(strKeyJson).toString()));
								countParameters++;
							} else if (strKeyJson.toString().equals("jobKeepRunningOnRefresh")) {
								pstmt.setString(countParameters, mapJsonObj.get(strKeyJson).toString());
								countParameters++;
							} else if (strKeyJson.toString().equals("jobTypeName")) {
								pstmt.setString(countParameters, mapJsonObj.get(strKeyJson).toString());
								countParameters++;
							} else if (strKeyJson.toString().equals("jobCommand")) {
								pstmt.setString(countParameters, mapJsonObj.get(strKeyJson).toString());
								countParameters++;
							} else if (strKeyJson.toString().equals("jobImportance")) {
								pstmt.setInt(countParameters, Integer.parseInt(mapJsonObj.get(strKeyJson).toString()));
								countParameters++;
							} else if (strKeyJson.toString().equals("modifiedDate")) {
								pstmt.setTimestamp(countParameters, new Timestamp(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(mapJsonObj.get(strKeyJson).toString()).getTime()));
								countParameters++;
							}
						}
					}
				}

				// LIMIT is bound last because it is the last placeholder in the text.
				pstmt.setInt(countParameters, intMaximumPoints);
				countParameters++;

				ResultSet rsConexao = pstmt.executeQuery();
				JobExecutionHistory jobExecutionHistory;

				String strTmpMessage = "";
				while (rsConexao.next()) {
					jobExecutionHistory = new JobExecutionHistory();
					jobExecutionHistory.setJobID(rsConexao.getInt("JOB_ID"));
					jobExecutionHistory.setJobName(rsConexao.getString("JOB_NAME"));
					jobExecutionHistory.setJobTypeID(rsConexao.getInt("JOB_TYPE_ID"));
					jobExecutionHistory.setJobType(rsConexao.getString("JOB_TYPE"));
					jobExecutionHistory.setJobGroupID(rsConexao.getInt("JOB_GROUP_ID"));
					jobExecutionHistory.setJobGroup(rsConexao.getString("JOB_GROUP"));
					jobExecutionHistory.setImportanceID(rsConexao.getInt("IMPORTANCE_ID"));
					jobExecutionHistory.setImportance((rsConexao.getString("IMPORTANCE") == null) ? "" : rsConexao.getString("IMPORTANCE"));

					jobExecutionHistory.setPseq(rsConexao.getInt("PSEQ"));
					jobExecutionHistory.setReferenceDate(rsConexao.getTimestamp("REFERENCE_DATE"));
					jobExecutionHistory.setFlgManual(rsConexao.getString("FLG_MANUAL"));
					jobExecutionHistory.setSourceCount(rsConexao.getLong("SOURCE_COUNT"));
					jobExecutionHistory.setDestinyCount(rsConexao.getInt("DESTINY_COUNT"));
					jobExecutionHistory.setExclusionCount(rsConexao.getInt("EXCLUSION_COUNT"));
					jobExecutionHistory.setStatus(rsConexao.getInt("STATUS"));
					jobExecutionHistory.setStatusDesc(rsConexao.getString("STATUS_DESC").trim());
					if (rsConexao.getString("MESSAGE").equals("Finalizado.")) {
						jobExecutionHistory.setMessage(JiangUtilsV2.messageFormat("54.1"));
					} else if (rsConexao.getString("MESSAGE").equals("Finalizado (Liberar Condi\u00ef\u00bf\u00bd\u00ef\u00bf\u00bdo).") || rsConexao.getString("MESSAGE").equals("Finalizado (Liberar Condi\u00e7\u00e3o).")) {
						jobExecutionHistory.setMessage(JiangUtilsV2.messageFormat("54.2"));
					} else if (rsConexao.getString("MESSAGE").startsWith("Finalizado. Foram processados ") && rsConexao.getString("MESSAGE").indexOf("registros e ocorreram") > -1) {
						strTmpMessage = rsConexao.getString("MESSAGE").replace("Finalizado. Foram processados ", "").replace(" e ocorreram ", "").replace(" erros.", "");
						jobExecutionHistory
								.setMessage(JiangUtilsV2.messageFormat("54.4", new String[] { strTmpMessage.substring(0, strTmpMessage.indexOf(" ")), strTmpMessage
										.substring(strTmpMessage.substring(0, strTmpMessage.indexOf(" ")).length(), strTmpMessage.length()) }));
					} else if (rsConexao.getString("MESSAGE").startsWith("Finalizado. Foram processados ")) {
						jobExecutionHistory.setMessage(JiangUtilsV2.messageFormat("54.3", rsConexao.getString("MESSAGE").replace("Finalizado. Foram processados ", "").replace(" registros.", "")));
					} else {
						jobExecutionHistory.setMessage(rsConexao.getString("MESSAGE"));
					}
					jobExecutionHistory.setCreatedDate(rsConexao.getTimestamp("CREATED_DATE"));
					jobExecutionHistory.setCreatedBy(rsConexao.getString("CREATED_BY"));
					jobExecutionHistory.setCreatedByFullName((rsConexao.getString("CREATED_BY_FULL_NAME") != null) ? rsConexao.getString("CREATED_BY_FULL_NAME") : rsConexao.getString("CREATED_BY"));
					jobExecutionHistory.setModifiedDate(rsConexao.getTimestamp("MODIFIED_DATE"));
					jobExecutionHistory.setModifiedBy(rsConexao.getString("MODIFIED_BY"));
					jobExecutionHistory.setModifiedByFullName((rsConexao.getString("MODIFIED_BY_FULL_NAME") != null) ? rsConexao.getString("MODIFIED_BY_FULL_NAME") : rsConexao.getString("MODIFIED_BY"));

					if (rsConexao.getString("STATUS") != null && rsConexao.getString("STATUS_DESC").equals("RUNNING") && rsConexao.getTimestamp("MODIFIED_DATE") != null) {
						jobExecutionHistory.setDuration(JiangUtilsV2.formatDuration((System.currentTimeMillis() - rsConexao.getTimestamp("CREATED_DATE").getTime())));
					} else if (rsConexao.getTimestamp("MODIFIED_DATE") != null) {
						jobExecutionHistory.setDuration(
								JiangUtilsV2.formatDuration(((rsConexao.getTimestamp("MODIFIED_DATE").getTime() < rsConexao.getTimestamp("CREATED_DATE").getTime()) ? 0 : rsConexao.getTimestamp("MODIFIED_DATE").getTime()
										- rsConexao.getTimestamp("CREATED_DATE").getTime())));
					} else {
						jobExecutionHistory.setDuration("");
					}

					jobExecutionHistory.setFgAtv(rsConexao.getString("FG_ATV"));
					jobExecutionHistory.setFlgDependency(rsConexao.getString("FLG_DEPENDENCY"));
					jobExecutionHistory.setIdUpdateSchedule(rsConexao.getInt("ID_UPDATE_SCHEDULE"));
					jobExecutionHistory.setIdDependencyKeep(rsConexao.getInt("ID_DEPENDENCY_KEEP"));
					jobExecutionHistory.setExpungedLog((rsConexao.getString("EXPUNGED_LOG") == null) ? "" : rsConexao.getString("EXPUNGED_LOG"));
					jobExecutionHistory.setNodeName((rsConexao.getString("HOSTNAME") == null) ? "" : rsConexao.getString("HOSTNAME"));
					jobExecutionHistory.setPid((rsConexao.getString("PID") == null) ? "" : rsConexao.getString("PID"));
					jobExecutionHistory.setExecutionStart((rsConexao.getTimestamp("EXECUTION_START") != null) ? rsConexao.getTimestamp("EXECUTION_START") : rsConexao.getTimestamp("CREATED_DATE"));

					lstJobHistoryExecution.add(jobExecutionHistory);
				}

				rsConexao.close();
				rsConexao = null;
				pstmt.close();
				pstmt = null;
			} catch (Exception ex) {
				logger.error("Error - " + ex.toString());
			}

			String strReturn = gson.toJson(lstJobHistoryExecution);
			return strReturn;
		} catch (Throwable undeclared) {
			throw rethrow(undeclared);
		}
	}

	/**
	 * Get JSON list of active jobs in error counted by days without a successful run
	 * 
	 * @param mapJsonObj Map containing filters (not used)
	 * @return JSON list of "days||JETL||count" entries
	 */
	public String getWithErrorByAmountDaysJSON(LinkedHashMap mapJsonObj) {
		// Groups active jobs currently in error by the number of days since their first error
		// after their last OK run within the last 30 days, as days||JETL||count. For example,
		// 3||JETL||2 means two such jobs whose first error was three days ago. The inner query is
		// the same one the daysWithError filter of getByFilterJSON uses, here without a bound day.
		LinkedList<String>	lstCountStatitics		= new LinkedList<String>();
		String				strCountStatisticsTmp	= "";
		try (Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE)) {
			connSQL.setAutoCommit(false);
			String strSQL = "SELECT DAYS_WITHOUT_OK, COUNT(0) QTD\r\n" + "FROM (\r\n" + "SELECT AA.JOB_ID, DATEDIFF(NOW(), AA.MIN_CREATED_DATE_ERROR) DAYS_WITHOUT_OK\r\n"
					+ "\tFROM (\t\r\n" + "\t\t\tSELECT AAA.JOB_ID, AAA.MAX_MODIFIED_DATE_OK, AAA.MAX_MODIFIED_DATE_ERROR, MIN(AAB.CREATED_DATE) MIN_CREATED_DATE_ERROR\r\n"
					+ "\t\t\tFROM (\r\n" + "\t\t\t\tSELECT AAAA.JOB_ID\r\n"
					+ "\t\t\t\t\t, MAX(CASE WHEN AAAA.STATUS = 3 THEN AAAA.MODIFIED_DATE  ELSE NULL END) MAX_MODIFIED_DATE_OK\r\n"
					+ "\t\t\t\t\t, MAX(CASE WHEN AAAA.STATUS IN (4,5) THEN AAAA.MODIFIED_DATE ELSE NULL END) MAX_MODIFIED_DATE_ERROR\t\t\t\t\t\r\n"
					+ "\t\t\t\tFROM JETL_E_JOB_LOG AAAA \r\n"
					+ "\t\t\t\tWHERE AAAA.CREATED_DATE BETWEEN CAST(CONCAT(DATE_FORMAT(ADDDATE(NOW(), -30),'%Y-%m-%d'),' 00:00:00') AS DATETIME) AND NOW()\r\n"
					+ "\t\t\t\tGROUP BY AAAA.JOB_ID\r\n" + "\t\t\t) AAA \r\n" + "\t\t\tLEFT OUTER JOIN JETL_E_JOB_LOG AAB ON AAA.JOB_ID = AAB.JOB_ID "
					+ "AND AAB.STATUS IN (4,5) AND AAB.CREATED_DATE > IFNULL(AAA.MAX_MODIFIED_DATE_OK, CAST(CONCAT(DATE_FORMAT(ADDDATE(NOW(), -30),'%Y-%m-%d'),' 00:00:00') AS DATETIME))\r\n"
					+ "\t\t\tGROUP BY AAA.JOB_ID, AAA.MAX_MODIFIED_DATE_OK, AAA.MAX_MODIFIED_DATE_ERROR\r\n" + "\t) AA \r\n"
					+ "\tINNER JOIN JETL_T_JOB AB ON AA.JOB_ID = AB.JOB_ID AND AB.FG_ATV = 'S' \r\n"
					+ "\tWHERE IFNULL(AA.MAX_MODIFIED_DATE_OK, AA.MIN_CREATED_DATE_ERROR) < AA.MAX_MODIFIED_DATE_ERROR\r\n" + ") A\r\n" + "GROUP BY A.DAYS_WITHOUT_OK\r\n" + "ORDER BY 1";

			PreparedStatement pstmt = connSQL.prepareStatement(strSQL);

			ResultSet rsConexao = pstmt.executeQuery();
			while (rsConexao.next()) {
				strCountStatisticsTmp = rsConexao.getString("DAYS_WITHOUT_OK") + "||JETL||" + rsConexao.getString("QTD");
				lstCountStatitics.add(strCountStatisticsTmp);
			}
			rsConexao.close();
			rsConexao	= null;
			pstmt.close();
			pstmt		= null;

		} catch (Exception ex) {
			logger.error("Error - " + ex.toString());
		}
		String strReturn = gson.toJson(lstCountStatitics);
		return strReturn;
	}
	
	/**
	 * Get JSON list of active jobs in error counted by error type
	 * 
	 * @param mapJsonObj Map containing filters (not used)
	 * @return JSON list of "errorType||JETL||color||JETL||count" entries
	 */
	public String getWithErrorByErrorTypeJSON(LinkedHashMap mapJsonObj) {
		// Groups active jobs whose latest error in the window is later than their latest OK run by
		// error type, as type||JETL||color||JETL||count. The type comes from a CASE built from the
		// stored conditions in JETL_R_ERROR_TYPE: the first match in ORDER_MESSAGE order, or
		// OTHER. The color comes from the type's row, with a fixed fallback value.
		LinkedList<String>	lstCountStatitics		= new LinkedList<String>();
		String				strCountStatisticsTmp	= "";
		try (Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE)) {
			connSQL.setAutoCommit(false);
			String strSQL = "SELECT A.ERROR_TYPE, IFNULL(B.BK_COLOR,'#4F709C') BK_COLOR, COUNT(0) QTD\r\n" + "FROM (\r\n" + "\tSELECT AA.JOB_ID, \r\n" + "  CASE \r\n";
			// Each configured error type contributes one WHEN branch built from its stored SQL condition
			Statement		stmtErrorType	= connSQL.createStatement();
			ResultSet		rsErrorType		= stmtErrorType.executeQuery("SELECT ERROR_TYPE_ID, SHDESC, DS_QUERY, ORDER_MESSAGE FROM JETL_R_ERROR_TYPE ORDER BY ORDER_MESSAGE");
			boolean 		blnAtLeastOne	= false;
			while (rsErrorType.next()) {
				blnAtLeastOne	= true;
				// Stored conditions are concatenated into the SQL unchanged and evaluated against
				// the aliases AA, AB and AC of the query below.
				strSQL			= strSQL + "\t\t  WHEN "+rsErrorType.getString("DS_QUERY")+" THEN '"+rsErrorType.getString("SHDESC")+"' \r\n";
			}
			rsErrorType.close();
			rsErrorType	= null;
			stmtErrorType.close();
			stmtErrorType	= null;
			if (!blnAtLeastOne) {
				// CASE needs at least one WHEN branch
				strSQL			= strSQL + "\t\t  WHEN 1 != 1 THEN 'NA'";				
			}
			// The window starts at 23:59:59 on the day 30 days back, as in the errorType filter of
			// getByFilterJSON, and not at midnight as in the days query.
			strSQL = strSQL + "\t  \t ELSE 'OTHER' \r\n  END ERROR_TYPE \r\n"
					+ "\tFROM (\r\n"
					+ "\tSELECT AAA.JOB_ID\r\n"
					+ "\t\t, MAX(CASE WHEN AAA.STATUS = 3 THEN AAA.MODIFIED_DATE  ELSE NULL END) MAX_MODIFIED_DATE_OK\r\n"
					+ "\t\t, MAX(CASE WHEN AAA.STATUS IN (4,5) THEN AAA.MODIFIED_DATE ELSE NULL END) MAX_MODIFIED_DATE_ERROR\r\n"
					+ "\t\t, MAX(CASE WHEN AAA.STATUS IN (4,5) THEN AAA.PSEQ ELSE NULL END) MAX_PSEQ_ERROR\r\n"
					+ "\tFROM JETL_E_JOB_LOG AAA \r\n"
					+ "\tWHERE AAA.CREATED_DATE BETWEEN CAST(CONCAT(DATE_FORMAT(ADDDATE(NOW(), -30),'%Y-%m-%d'),' 23:59:59') AS DATETIME) AND NOW()\r\n"
					+ "\tGROUP BY AAA.JOB_ID\r\n" + "\t) AA \r\n"
					+ "\tINNER JOIN JETL_T_JOB AB ON AA.JOB_ID = AB.JOB_ID AND AB.FG_ATV = 'S' \r\n"
					+ " INNER JOIN JETL_E_JOB_LOG AC ON AA.JOB_ID = AC.JOB_ID AND AA.MAX_PSEQ_ERROR = AC.PSEQ \r\n"
					+ "\tWHERE IFNULL(AA.MAX_MODIFIED_DATE_OK, CAST(CONCAT(DATE_FORMAT(ADDDATE(NOW(), -30),'%Y-%m-%d'),' 23:59:59') AS DATETIME)) < AA.MAX_MODIFIED_DATE_ERROR\r\n"
					+ ") A\r\n" + "LEFT OUTER JOIN JETL_R_ERROR_TYPE B ON A.ERROR_TYPE = B.SHDESC\r\n" + "GROUP BY A.ERROR_TYPE, IFNULL(B.BK_COLOR,'#4F709C')\r\n" + "ORDER BY IFNULL(B.ORDER_MESSAGE,99)";

			// Results are ordered by the type's ORDER_MESSAGE, and types without a row, such as
			// OTHER, sort as 99.
			PreparedStatement pstmt = connSQL.prepareStatement(strSQL);

			ResultSet rsConexao = pstmt.executeQuery();
			while (rsConexao.next()) {
				strCountStatisticsTmp = rsConexao.getString("ERROR_TYPE") + "||JETL||" + rsConexao.getString("BK_COLOR") + "||JETL||" + rsConexao.getString("QTD");
				lstCountStatitics.add(strCountStatisticsTmp);
			}
			rsConexao.close();
			rsConexao	= null;
			pstmt.close();
			pstmt		= null;

		} catch (Exception ex) {
			logger.error("Error - " + ex.toString());
		}
		String strReturn = gson.toJson(lstCountStatitics);
		return strReturn;
	}
	
	/**
	 * Throws t unchanged while letting the compiler treat it as unchecked. T is inferred as
	 * RuntimeException at each call site and the cast to T is erased, so a checked exception
	 * leaves the caller without a throws clause. The declared return type lets callers write throw
	 * rethrow(t), which tells the compiler that code after the call is unreachable.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
		throw (T) t;
	}
}
