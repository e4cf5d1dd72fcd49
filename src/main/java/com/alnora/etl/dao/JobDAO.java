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

/**
 *  Data Access Object para a Table JETL_t_job do database schema (corresponde a classe job).
 *
 */
public class JobDAO {

	HashMap<String, String> mapConnection = null;
	String strUserName = "JETL";
	String strHomeDir = "";
	Logger logger = new Logger();
	String strCommand;
	long startTime, endTime, elapsed;
	Job job;
	JiangUtils jUtils;
	String strMessage = "";
	
	/**
	 * Dates are written with milliseconds and a zone offset.
	 */
	Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX").create();

	String strServidor = "localhost";
	String strPort = "4444";
	int intBlnJobDetail = 0;

	int maxRecords = 100; // Default
	
	/**
	 * The map must not be null. homeDir, jetl-core-hostname and porta are read from it, and the
	 * host and port replace the field defaults, becoming null if those keys are absent.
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
		
		job = p_job;
		
		// A new connection is opened for each save and closed by try-with-resources even when a
		// statement fails.
		try (java.sql.Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE)) {

			logger.debug(messageFormat("13.1"));
			boolean blnNew = false;
			PreparedStatement pstmt;

			/**
			 * Insert
			 */			
			if(job.getJobID() == 0) {

				blnNew = true;
				strCommand = "INSERT INTO JETL_T_JOB "
							+ "(JOB_NAME, JOB_GROUP_ID, JOB_TYPE_ID, SCHEDULE, RETRY_ATTEMPTS, RETRY_INTERVAL_MINUTES, CONNECTION_ID, COMMAND, JOB_TIMEOUT_MINUTES, JOB_TIMEOUT_IDLE_MINUTES, CREATED_DATE, CREATED_BY, MODIFIED_DATE, MODIFIED_BY, PARM1, PARM2, PARM3, PARM4, PARM5, PARM6, PARM7, PARM8, FG_ATV, COMMENTS, FLG_KEEP_RUNNING_REFRESH, JVM_SETTINGS, DATA_LAKE_ZONE_TYPE_ID, NODE_ID, PRIORITY, IMPORTANCE_ID, FLG_ERROR_EXPECTED) "
							+ "VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) ";
						
				logger.debug(messageFormat("13.4", strCommand));

				// With auto-commit off, the job row, its dependency rows and its detail row become
				// visible together at the single commit below.
				connSQL.setAutoCommit(false);
				startTime = System.currentTimeMillis();

				// Naming JOB_ID here makes getGeneratedKeys return the new key. The code expects
				// exactly one row back.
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
				// The created and modified timestamps come from separate clock reads, so they can
				// differ by a few milliseconds.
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
				
				ResultSet rs = pstmt.getGeneratedKeys(); 
				rs.next();
				// The generated id is stored on the job before the dependency and detail inserts,
				// because those rows take their JOB_ID from it.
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
				
				blnNew = false;

				// Check the object is locked
				String strLockedUser = jUtils.checkObjectLockByObjectId(job.getJobID(), true, "JOB");
				logger.debug("lockedUser: "+strLockedUser);
				logger.debug("userName: "+strUserName);

				// An empty lock value means nobody holds the lock. Otherwise the part before the
				// first "||JETL||" is taken as the lock owner and compared case-insensitively with
				// the current user. Saving is refused only when another user holds the lock.
				if (!strLockedUser.toLowerCase().equals("") && !strLockedUser.split("\\|\\|JETL\\|\\|")[0].toLowerCase().equals(strUserName.toLowerCase())) {

					// The message names the lock holder and the job's previous name.
					throw new Exception(messageFormat("13.9", new String[]{messageFormat("13.15"), strLockedUser, job.getJobPreviousName()}));

				}	
				
				// Runs on the same connection before the job row is overwritten by the UPDATE
				// below.
				saveHistory(connSQL);				
				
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
				// Each dependency in the list becomes its own new row. One prepared statement is
				// rebound and executed per entry, and an empty list inserts nothing.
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
				
				// Runs whichever detail statement the branch above prepared: the UPDATE when
				// intBlnJobDetail is greater than 0, otherwise the INSERT. Both branches must
				// leave pstmt fully bound.
				pstmt.execute();	
							
				
			}	
			
			connSQL.commit();
			
			// Runs only after the commit. The third argument is 0 for a newly inserted job and the
			// job's own id for an edited one.
			updateJobScheduleJobWorkflow(String.valueOf(job.getJobID()), strUserName, blnNew?0:job.getJobID());

			endTime = System.currentTimeMillis();
			// Measured from just before the first job statement, so the time includes the later
			// statements and the workflow update.
			elapsed = endTime - startTime;

			logger.info(messageFormat("13.5", formatDuration(elapsed)));			
			
			pstmt.close();	
			
			connSQL.close();
			
			logger.debug(messageFormat("13.6"));			
		
	
		} catch(Exception ex) {
	
			// Every failure is caught here, including a lock held by another user. The job is
			// returned with the error text in its message instead of an exception, so callers must
			// check that message.
			logger.error(messageFormat("1.32", ex.toString()));			
			job.setMessage(ex.toString());
			
		}
		
		return job;
	}

}
