/*
 * Stores job groups and their links to profiles in a SQL database, returns them as JSON, and tells
 * a core server over a socket to reload after changes. A save from a parsed JSON map goes through
 * save(LinkedHashMap), which builds a JobGroup and hands it to save(JobGroup). That method inserts
 * or updates the group row and its JETL_L_JOB_GROUP_PROFILE rows; on update it first copies the
 * current rows into the JETL_H_ history tables through saveHistory. It then asks the server to
 * reload the menu and, after a rename, each job of the group. The read methods fill lists and
 * serialize them with the shared Gson. The fields jobGroup, strCommand and the timing fields are
 * mutable state that all methods of one instance share, and saveHistory takes its ID from
 * jobGroup, so that field must be set before it is called.
 */
package com.alnora.etl.dao;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.JiangConstants;
import com.alnora.etl.common.JiangUtilsV2;
import com.alnora.etl.common.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.UnknownHostException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import org.json.simple.JSONArray;

public class JobGroupDAO {
	/**
	 * Connection settings passed to every getConnection call; the keys this class reads directly
	 * are homeDir, jetl-core-hostname and porta.
	 */
	HashMap<String, String> mapConnection = null;
	/**
	 * Written into CREATED_BY and MODIFIED_BY of profile links and history rows, and sent to the
	 * server on menu reload; the constructor replaces this default.
	 */
	String strUserName = "JETL";
	String strHomeDir = "";
	Logger logger = new Logger();
	/**
	 * SQL text of the step in progress, kept so it can be logged before it runs; each step
	 * overwrites it.
	 */
	String strCommand;
	/**
	 * Timing fields in milliseconds; every timed step overwrites them, so each logged duration
	 * covers only the step that set startTime last.
	 */
	long startTime;
	long endTime;
	long elapsed;
	String strMessage = "";
	/**
	 * Group currently being saved or deleted; saveHistory reads its ID, and the error handlers
	 * write the exception text into it.
	 */
	JobGroup jobGroup;
	JiangUtils jUtils;
	/**
	 * Dates in the returned JSON use an ISO-style pattern with milliseconds and a zone offset (the
	 * X letter).
	 */
	Gson gson = new GsonBuilder()
			.setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX")
			.create();
	/**
	 * Server address and port for reloadMenu and reloadJobScheduleJobWorkflow; the constructor
	 * overwrites both from the map, and a missing porta key leaves strPort null, so
	 * Integer.parseInt throws and the reload method returns false from its general catch.
	 */
	String strServidor = "localhost";
	String strPort = "4444";
	/**
	 * Row cap that getByFilterJSON appends to its query as a LIMIT clause.
	 */
	int maxRecords = 100;

	public JobGroupDAO(HashMap<String, String> _mapConnection, String _strUserName) {
		this.mapConnection = _mapConnection;
		this.strUserName = _strUserName;
		// One helper per DAO, built from the same map and user; every database method gets its
		// connection from it with the same arguments.
		this.jUtils = new JiangUtils(_mapConnection, _strUserName, true, _mapConnection.get("homeDir"), false);
		this.strServidor = mapConnection.get("jetl-core-hostname");
		this.strPort = mapConnection.get("porta");
	}
	
	/**
	 * Inserts when the ID is 0 and updates otherwise, then returns the same object. On insert the
	 * generated ID is filled in. Exceptions are not thrown to the caller: they are logged and
	 * their text is stored with setMessage, so callers must check the message to detect failure.
	 */
	public JobGroup save(JobGroup _jobGroup) {
		jobGroup = _jobGroup;
		// try-with-resources closes the connection even when a step throws; no rollback is issued
		// in this method, so what happens to uncommitted work on close is left to the driver.
		try (Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE)) {
			logger.debug(JiangUtilsV2.messageFormat("13.1"));
			PreparedStatement pstmt;
			
			// Saving new job group
			if (jobGroup.getJobGroupID() == 0) {
				strCommand = "INSERT INTO JETL_R_JOB_GROUP (SHDESC, CREATED_DATE, CREATED_BY, MODIFIED_DATE, MODIFIED_BY, FLG_RESTRICTED_ACCESS) VALUES ( ?, ?, ?, ?, ?, ?)";
				logger.debug(JiangUtilsV2.messageFormat("13.4", strCommand));
				
				// Auto-commit is off so the group row and its profile links become visible
				// together at the commit after the branch.
				connSQL.setAutoCommit(false);
				startTime = System.currentTimeMillis();
				// Naming the JOB_GROUP_ID column asks the driver to return the key it generated;
				// the profile inserts below need that ID.
				pstmt = connSQL.prepareStatement(strCommand, new String[] { "JOB_GROUP_ID" });
				pstmt.setString(1, jobGroup.getShdesc());
				pstmt.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
				// CREATED_BY and MODIFIED_BY of the group come from the object's modifiedBy, while
				// the profile rows below use this DAO's strUserName.
				pstmt.setString(3, jobGroup.getModifiedBy());
				pstmt.setTimestamp(4, new Timestamp(System.currentTimeMillis()));
				pstmt.setString(5, jobGroup.getModifiedBy());
				pstmt.setString(6, jobGroup.getFlgRestrictedAccess());
				pstmt.execute();

				ResultSet rs = pstmt.getGeneratedKeys();
				// Reads the first generated key row; the insert adds a single row, so one key is
				// expected.
				rs.next();
				jobGroup.setJobGroupID( rs.getInt(1));
				rs.close();
				rs = null;
				
				// JETL_L_JOB_GROUP_PROFILE
				strCommand = "INSERT INTO JETL_L_JOB_GROUP_PROFILE (JOB_GROUP_ID, PROFILE_ID, CREATED_DATE, CREATED_BY, MODIFIED_DATE, MODIFIED_BY) VALUES (?, ?, ?, ?, ?, ?) ";
				logger.debug(JiangUtilsV2.messageFormat("13.4", strCommand));
				pstmt = connSQL.prepareStatement(strCommand);
				// One link row per profile; an empty profile list leaves the new group with no
				// links.
				for (JobGroupProfile jobGroupProfile : jobGroup.getJobGroupProfile()) {
					pstmt.setInt(1, jobGroup.getJobGroupID());
					pstmt.setInt(2, jobGroupProfile.getProfileID());
					pstmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
					pstmt.setString(4, strUserName);
					pstmt.setTimestamp(5, new Timestamp(System.currentTimeMillis()));
					pstmt.setString(6, strUserName);
					pstmt.execute();
				}
				
				
			// Updating existing job group
			} else {
				boolean blnChangedName = false;
				
				// Verifying if the job group name has changed
				strCommand = "SELECT JOB_GROUP_ID, SHDESC FROM JETL_R_JOB_GROUP WHERE JOB_GROUP_ID = ?";
				logger.debug(JiangUtilsV2.messageFormat("13.4", strCommand));
				String strJobGroupNameOld = "";
				pstmt = connSQL.prepareStatement(strCommand);
				pstmt.setInt(1, jobGroup.getJobGroupID());
				startTime = System.currentTimeMillis();
				ResultSet rs = pstmt.executeQuery();
				// Keeps the SHDESC of the last matching row; if no row has this ID, the old name
				// stays "" and counts as changed unless the new name is also "".
				while (rs.next()) {
					strJobGroupNameOld = rs.getString("SHDESC");
				}
				rs.close();
				rs = null;
				
				// Example: stored "Daily" and new "Daily" gives unchanged; new "Nightly", or a
				// null stored name, gives changed.
				if ((strJobGroupNameOld != null) && (strJobGroupNameOld.equals(jobGroup.getShdesc()))) {
					blnChangedName = false;
				} else {
					blnChangedName = true;
				}
				
				// Stays empty when the name is unchanged, so no per-job reload happens later.
				ArrayList<Integer> lstJobAffecteds = new ArrayList<Integer>();
				if (blnChangedName == true) {
					// Collects the IDs of every job in this group; they are reloaded on the server
					// only after the rename is committed.
					strCommand = "SELECT JOB_ID, JOB_NAME FROM JETL_T_JOB WHERE JOB_GROUP_ID = ?";
					logger.debug(JiangUtilsV2.messageFormat("13.4", strCommand));
					pstmt = connSQL.prepareStatement(strCommand);
					pstmt.setInt(1, jobGroup.getJobGroupID());
					startTime = System.currentTimeMillis();
					
					rs = pstmt.executeQuery();
					while (rs.next()) {
						lstJobAffecteds.add(rs.getInt("JOB_ID"));
					}
					rs.close();
					rs = null;
					
					endTime = System.currentTimeMillis();
					elapsed = endTime - startTime;
					logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));
					pstmt.close();
				}
				
				// Inserting historic data
				connSQL.setAutoCommit(false);
				this.saveHistory(connSQL);
				
				strCommand = "UPDATE JETL_R_JOB_GROUP SET SHDESC = ?, MODIFIED_DATE = ?, MODIFIED_BY = ?, FLG_RESTRICTED_ACCESS = ? WHERE JOB_GROUP_ID = ?";
				logger.debug(JiangUtilsV2.messageFormat("13.4", strCommand));

				
				connSQL.setAutoCommit(false);
				startTime = System.currentTimeMillis();
				pstmt = connSQL.prepareStatement(strCommand);
				pstmt.setString(1, jobGroup.getShdesc());
				pstmt.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
				pstmt.setString(3, jobGroup.getModifiedBy());
				pstmt.setString(4, jobGroup.getFlgRestrictedAccess());
				pstmt.setInt(5, jobGroup.getJobGroupID());
				pstmt.execute();

				// Deleting all profiles attached to this job group
				strCommand = "DELETE FROM JETL_L_JOB_GROUP_PROFILE WHERE JOB_GROUP_ID = ?";
				logger.debug(JiangUtilsV2.messageFormat("13.4", strCommand));
				pstmt = connSQL.prepareStatement(strCommand);
				pstmt.setInt(1, jobGroup.getJobGroupID());
				pstmt.execute();

				// JETL_L_JOB_GROUP_PROFILE
				strCommand = "INSERT INTO JETL_L_JOB_GROUP_PROFILE (JOB_GROUP_ID, PROFILE_ID, CREATED_DATE, CREATED_BY, MODIFIED_DATE, MODIFIED_BY) VALUES (?, ?, ?, ?, ?, ?) ";
				logger.debug(JiangUtilsV2.messageFormat("13.4", strCommand));
				pstmt = connSQL.prepareStatement(strCommand);
				for (JobGroupProfile jobGroupProfile : jobGroup.getJobGroupProfile()) {
					pstmt.setInt(1, jobGroup.getJobGroupID());
					pstmt.setInt(2, jobGroupProfile.getProfileID());
					pstmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
					pstmt.setString(4, strUserName);
					pstmt.setTimestamp(5, new Timestamp(System.currentTimeMillis()));
					pstmt.setString(6, strUserName);
					pstmt.execute();
				}
				
				// Commits the update branch; the commit after the if/else then has no pending work
				// on this path and serves the insert branch.
				connSQL.commit();

				endTime = System.currentTimeMillis();
				elapsed = endTime - startTime;
				logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));
				
				// Reloading the schedule and job workflow of the job group, if needed
				logger.debug(JiangUtilsV2.messageFormat("13.6"));
				// Each job's ID is sent both as the name argument and as the numeric ID; the
				// reload result is ignored here, and a failure is only logged inside the reload
				// method.
				if ((lstJobAffecteds != null) && (lstJobAffecteds.size() > 0)) {
					for (Integer intJobIdTmp: lstJobAffecteds) {
						this.reloadJobScheduleJobWorkflow(String.valueOf(intJobIdTmp), intJobIdTmp.intValue());
					}
				}
			}
			
			// Commits the insert branch: the group row and its profile links.
			connSQL.commit();
			
			// reloading the menu
			this.reloadMenu(strUserName);
			
			endTime = System.currentTimeMillis();
			elapsed = endTime - startTime;
			logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));

			// Closes only the statement prepared last; the connection is closed here and again by
			// try-with-resources, which JDBC treats as a no-op the second time.
			pstmt.close();
			connSQL.close();
			logger.debug(JiangUtilsV2.messageFormat("13.6"));
		} catch (Exception ex) {
			logger.error(JiangUtilsV2.messageFormat("1.32", ex.toString()));
			jobGroup.setMessage(ex.toString());
		} 
		
		return jobGroup;
	}
	
	// used to save the history into the historic table
	public void saveHistory(Connection connSQL) throws Exception {
		// One timestamp for both history inserts, so a group snapshot and its profile snapshot
		// share the same MODIFIED_DATE; getByFilterJSON relies on that equality to pair them.
		Timestamp tsHistory = new Timestamp(System.currentTimeMillis());

		//JETL_H_JOB_GROUP
		strCommand = "INSERT INTO JETL_H_JOB_GROUP SELECT JOB_GROUP_ID, SHDESC, CREATED_DATE, CREATED_BY, ?, ?, FLG_RESTRICTED_ACCESS FROM JETL_R_JOB_GROUP WHERE JOB_GROUP_ID = ?";
		logger.debug(JiangUtilsV2.messageFormat("13.4", strCommand));
		PreparedStatement pstmt = connSQL.prepareStatement(strCommand);
		pstmt.setTimestamp(1, tsHistory);
		pstmt.setString(2, strUserName);
		pstmt.setInt(3, jobGroup.getJobGroupID());
		startTime = System.currentTimeMillis();
		// Runs inside the caller's transaction and does not commit; any exception goes to the
		// caller, which decides what happens to the transaction.
		pstmt.execute();
		endTime = System.currentTimeMillis();
		elapsed = endTime - startTime;
		logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));
		pstmt.close();
		
		//JETL_H_JOB_GROUP_PROFILE
		strCommand = "INSERT INTO JETL_H_JOB_GROUP_PROFILE SELECT JOB_GROUP_ID, PROFILE_ID, CREATED_DATE, CREATED_BY, ?, ? "
				+ "FROM JETL_L_JOB_GROUP_PROFILE WHERE JOB_GROUP_ID = ?";
		logger.debug(JiangUtilsV2.messageFormat("13.4", strCommand));
		pstmt = connSQL.prepareStatement(strCommand);
		pstmt.setTimestamp(1, tsHistory);
		pstmt.setString(2, strUserName);
		pstmt.setInt(3, jobGroup.getJobGroupID());
		startTime = System.currentTimeMillis();
		pstmt.execute();
		endTime = System.currentTimeMillis();
		elapsed = endTime - startTime;
		logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));
		pstmt.close();
		
	}
	
	/**
	 * Returns every group ordered by name, as a JSON array; on a database error the failure is
	 * logged and the rows read so far are returned, which may be "[]".
	 */
	public String getAllJSON() {
		LinkedList<JobGroup> lstJobGroup = new LinkedList<JobGroup>();
		
		try (Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE)) {
			connSQL.setAutoCommit(false);

			Statement stmt = connSQL.createStatement();
			String strSQL = "SELECT A.JOB_GROUP_ID, A.SHDESC, A.FLG_RESTRICTED_ACCESS, A.CREATED_DATE, A.CREATED_BY, A.MODIFIED_DATE, A.MODIFIED_BY, B.FULL_NAME CREATED_BY_FULL_NAME, C.FULL_NAME MODIFIED_BY_FULL_NAME "
					+ "FROM JETL_R_JOB_GROUP A "
					+ "LEFT OUTER JOIN JETL_T_USER B ON A.CREATED_BY = B.LOGIN "
					+ "LEFT OUTER JOIN JETL_T_USER C ON A.MODIFIED_BY = C.LOGIN "
					+ "WHERE 1=1 ";
			strSQL += "ORDER BY SHDESC";
			ResultSet rsConexao = stmt.executeQuery(strSQL);

			while (rsConexao.next()) {
				JobGroup jobGroup = new JobGroup();
				jobGroup.setShdesc( rsConexao.getString("SHDESC") );
				jobGroup.setJobGroupID( rsConexao.getInt("JOB_GROUP_ID") );
				jobGroup.setFlgRestrictedAccess(rsConexao.getString("FLG_RESTRICTED_ACCESS"));
				jobGroup.setCreatedDate( rsConexao.getTimestamp("CREATED_DATE"));
				jobGroup.setCreatedBy( rsConexao.getString("CREATED_BY"));
				// A null or empty full name falls back to the login, e.g. no user row for login
				// "jsmith" shows "jsmith".
				jobGroup.setCreatedByFullName((rsConexao.getString("CREATED_BY_FULL_NAME") == null) || (rsConexao.getString("CREATED_BY_FULL_NAME").equals("")) ? rsConexao.getString("CREATED_BY") : rsConexao.getString("CREATED_BY_FULL_NAME"));
				jobGroup.setModifiedDate( rsConexao.getTimestamp("MODIFIED_DATE"));
				jobGroup.setModifiedBy( rsConexao.getString("MODIFIED_BY"));
				jobGroup.setModifiedByFullName((rsConexao.getString("MODIFIED_BY_FULL_NAME") == null) || (rsConexao.getString("MODIFIED_BY_FULL_NAME").equals("")) ? rsConexao.getString("MODIFIED_BY") : rsConexao.getString("MODIFIED_BY_FULL_NAME"));
				lstJobGroup.add(jobGroup);
			}
			
			rsConexao.close();
			rsConexao = null;
			stmt.close();
			stmt = null;
		} catch (Exception ex) {
			logger.error("Error - " + ex.toString());
		} 
        
        String strReturn = gson.toJson(lstJobGroup);

		return (strReturn);
	}

	/**
	 * Filters groups by the keys jobGroupID, jobGroupShdesc (substring match),
	 * jobGroupFlgRestrictedAccess and modifiedDate; other keys and null or empty values are
	 * ignored. A non-empty modifiedDate switches to the history tables, so the result is the
	 * snapshot saved at that exact time. Each group is returned with its profiles; errors are
	 * logged and the rows read so far are returned.
	 */
	public String getByFilterJSON(LinkedHashMap mapJsonObj) {
		LinkedList<JobGroup> lstJobGroup = new LinkedList<JobGroup>();
		
		try (Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE)) {
			connSQL.setAutoCommit(false);

			String strSQL = "";
			// The choice of live or history tables here must agree with the profile query chosen
			// further down for each row.
			if ((mapJsonObj.get("modifiedDate") == null) || (mapJsonObj.get("modifiedDate").toString().equals(""))) {
				strSQL = "SELECT A.JOB_GROUP_ID, A.SHDESC, A.FLG_RESTRICTED_ACCESS, A.CREATED_DATE, A.CREATED_BY, A.MODIFIED_DATE, A.MODIFIED_BY, B.FULL_NAME CREATED_BY_FULL_NAME, C.FULL_NAME MODIFIED_BY_FULL_NAME, "
						+ "CASE WHEN D.OBJECT_ID IS NOT NULL THEN 'Y' ELSE 'N' END FLG_LOCKED "
						+ "FROM JETL_R_JOB_GROUP A "
						+ "LEFT OUTER JOIN JETL_T_USER B ON A.CREATED_BY = B.LOGIN "
						+ "LEFT OUTER JOIN JETL_T_USER C ON A.MODIFIED_BY = C.LOGIN "
						+ "LEFT OUTER JOIN JETL_T_OBJECT_LOCK D ON A.JOB_GROUP_ID = D.OBJECT_ID AND D.OBJECT_TYPE_ID = (SELECT E.OBJECT_TYPE_ID FROM JETL_R_OBJECT_TYPE E WHERE E.SHDESC = 'JOB_GROUP') "
						+ "WHERE 1=1 ";
			} else {
				strSQL = "SELECT A.JOB_GROUP_ID, A.SHDESC, A.FLG_RESTRICTED_ACCESS, A.CREATED_DATE, A.CREATED_BY, A.MODIFIED_DATE, A.MODIFIED_BY, B.FULL_NAME CREATED_BY_FULL_NAME, C.FULL_NAME MODIFIED_BY_FULL_NAME, "
						+ "CASE WHEN D.OBJECT_ID IS NOT NULL THEN 'Y' ELSE 'N' END FLG_LOCKED "
						+ "FROM JETL_H_JOB_GROUP A "
						+ "LEFT OUTER JOIN JETL_T_USER B ON A.CREATED_BY = B.LOGIN "
						+ "LEFT OUTER JOIN JETL_T_USER C ON A.MODIFIED_BY = C.LOGIN "
						+ "LEFT OUTER JOIN JETL_T_OBJECT_LOCK D ON A.JOB_GROUP_ID = D.OBJECT_ID AND D.OBJECT_TYPE_ID = (SELECT E.OBJECT_TYPE_ID FROM JETL_R_OBJECT_TYPE E WHERE E.SHDESC = 'JOB_GROUP') "
						+ "WHERE 1=1 ";
			}
			
			// Searching for parameters
			for (Object strKeyJson: mapJsonObj.keySet()) {
				if ((mapJsonObj.get(strKeyJson) == null) || (mapJsonObj.get(strKeyJson).toString().equals(""))) {
					continue;
				} else {
					if (strKeyJson.toString().equals("jobGroupID")) {
						// Example: {jobGroupShdesc: "etl", jobGroupID: ""} skips the ID and adds
						// only the LIKE clause, later bound to "%etl%".
						strSQL += " AND A.JOB_GROUP_ID = ?";
					} else if (strKeyJson.toString().equals("jobGroupShdesc")) {
						strSQL += " AND A.SHDESC LIKE ?";
					} else if (strKeyJson.toString().equals("jobGroupFlgRestrictedAccess")) {
						strSQL += " AND A.FLG_RESTRICTED_ACCESS = ?";
					} else if (strKeyJson.toString().equals("modifiedDate")) {
						strSQL += " AND A.MODIFIED_DATE = ?";
					}
				}
			}

			// Appended as literal text; the maxRecords field is an int, so no value from the
			// request reaches this part of the SQL.
			strSQL += " LIMIT " + maxRecords;

			PreparedStatement pstmt = connSQL.prepareStatement(strSQL);
			int countParameters = 1;
			for (Object strKeyJson: mapJsonObj.keySet()) {
				if ((mapJsonObj.get(strKeyJson) == null) || (mapJsonObj.get(strKeyJson).toString().equals(""))) {
					continue;
				} else {
					if (strKeyJson.toString().equals("jobGroupID")) {
						// A non-numeric ID throws here; the catch logs it and the method returns
						// "[]".
						pstmt.setInt(countParameters, Integer.parseInt(mapJsonObj.get(strKeyJson).toString()));
						countParameters++;
					} else if (strKeyJson.toString().equals("jobGroupShdesc")) {
						pstmt.setString(countParameters, "%" + mapJsonObj.get(strKeyJson).toString() + "%");
						countParameters++;
					} else if (strKeyJson.toString().equals("jobGroupFlgRestrictedAccess")) {
						pstmt.setString(countParameters, mapJsonObj.get(strKeyJson).toString());
						countParameters++;
					} else if (strKeyJson.toString().equals("modifiedDate")) {
						// The filter date must be written as yyyy-MM-dd HH:mm:ss, and it is
						// compared to MODIFIED_DATE with equality, not a range.
						pstmt.setTimestamp(countParameters, new Timestamp(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(mapJsonObj.get(strKeyJson).toString()).getTime()));
						countParameters++;
					}
				}
			}

			ResultSet rsConexao = pstmt.executeQuery();
			int countRecords = 0;
			while (rsConexao.next()) {
				JobGroup jobGroup = new JobGroup();
				jobGroup.setJobGroupID(rsConexao.getInt("JOB_GROUP_ID") );
				jobGroup.setShdesc( rsConexao.getString("SHDESC") );
				// A null or empty restricted flag is reported as "N".
				jobGroup.setFlgRestrictedAccess(((rsConexao.getString("FLG_RESTRICTED_ACCESS") != null) && (!rsConexao.getString("FLG_RESTRICTED_ACCESS").equals(""))) ? rsConexao.getString("FLG_RESTRICTED_ACCESS") : "N");
				jobGroup.setCreatedDate( rsConexao.getTimestamp("CREATED_DATE"));
				jobGroup.setCreatedBy( rsConexao.getString("CREATED_BY"));
				jobGroup.setCreatedByFullName((rsConexao.getString("CREATED_BY_FULL_NAME") == null) || (rsConexao.getString("CREATED_BY_FULL_NAME").equals("")) ? rsConexao.getString("CREATED_BY") : rsConexao.getString("CREATED_BY_FULL_NAME"));
				jobGroup.setModifiedDate( rsConexao.getTimestamp("MODIFIED_DATE"));
				jobGroup.setModifiedBy( rsConexao.getString("MODIFIED_BY"));
				jobGroup.setModifiedByFullName((rsConexao.getString("MODIFIED_BY_FULL_NAME") == null) || (rsConexao.getString("MODIFIED_BY_FULL_NAME").equals("")) ? rsConexao.getString("MODIFIED_BY") : rsConexao.getString("MODIFIED_BY_FULL_NAME"));
				jobGroup.setFlgLocked( (rsConexao.getString("FLG_LOCKED") == null ? "" : rsConexao.getString("FLG_LOCKED")));
				
				// Getting the profiles attached to this job group
				ArrayList<JobGroupProfile> lstJobGroupProfile = new ArrayList<JobGroupProfile>();
	
				// Runs one extra query per returned group to load its profiles.
				String strSQL2 = "";
				if ((mapJsonObj.get("modifiedDate") == null) || (mapJsonObj.get("modifiedDate").toString().equals(""))) {
					strSQL2 = "SELECT B.JOB_GROUP_ID, B.PROFILE_ID, C.PROFILE_NAME, B.CREATED_DATE, B.CREATED_BY, B.MODIFIED_DATE, B.MODIFIED_BY "
							+ "FROM JETL_R_JOB_GROUP A "
							+ "INNER JOIN JETL_L_JOB_GROUP_PROFILE B ON A.JOB_GROUP_ID = B.JOB_GROUP_ID "
							+ "INNER JOIN JETL_T_PROFILE C ON B.PROFILE_ID = C.PROFILE_ID "
							+ "WHERE A.JOB_GROUP_ID = ? "
							+ "ORDER BY B.PROFILE_ID";
				} else {
					strSQL2 = "SELECT B.JOB_GROUP_ID, B.PROFILE_ID, C.PROFILE_NAME, B.CREATED_DATE, B.CREATED_BY, B.MODIFIED_DATE, B.MODIFIED_BY "
							+ "FROM JETL_H_JOB_GROUP A "
							+ "INNER JOIN JETL_H_JOB_GROUP_PROFILE B ON A.JOB_GROUP_ID = B.JOB_GROUP_ID "
							+ "INNER JOIN JETL_T_PROFILE C ON B.PROFILE_ID = C.PROFILE_ID "
							+ "WHERE A.JOB_GROUP_ID = ? AND A.MODIFIED_DATE = ? AND B.MODIFIED_DATE = ? "
							+ "ORDER BY B.PROFILE_ID";
				}
			
				PreparedStatement pstmt2 = connSQL.prepareStatement(strSQL2);
				pstmt2.setInt(1, rsConexao.getInt("JOB_GROUP_ID"));
				
				// Both date placeholders exist only in the history query, so they are bound only
				// when that query was chosen.
				if ((mapJsonObj.get("modifiedDate") != null) && (!mapJsonObj.get("modifiedDate").toString().equals(""))) {
					pstmt2.setTimestamp(2, rsConexao.getTimestamp("MODIFIED_DATE"));
					pstmt2.setTimestamp(3, rsConexao.getTimestamp("MODIFIED_DATE"));
				}

				ResultSet rsConexao2 = pstmt2.executeQuery();
				while (rsConexao2.next()) {
					lstJobGroupProfile.add(new JobGroupProfile(rsConexao2.getInt("JOB_GROUP_ID"), rsConexao2.getInt("PROFILE_ID"), rsConexao2.getString("PROFILE_NAME"), rsConexao2.getTimestamp("CREATED_DATE"), rsConexao2.getString("CREATED_BY"), rsConexao2.getTimestamp("MODIFIED_DATE"), rsConexao2.getString("MODIFIED_BY") ));
				}
				
				rsConexao2.close();
				rsConexao2 = null;
				pstmt2.close();
				pstmt2 = null;

				jobGroup.setJobGroupProfile(lstJobGroupProfile);
				lstJobGroup.add(jobGroup);
				
				countRecords++;
				if (countRecords > maxRecords) {
					break;
				}
			}
			
			rsConexao.close();
			rsConexao = null;
			pstmt.close();
			pstmt = null;
		} catch (Exception ex) {
			logger.error("Error - " + ex.toString());
		} 
        
        String strReturn = gson.toJson(lstJobGroup);
        
		return (strReturn);
	}
	
	/**
	 * Returns the history snapshots of one group, newest first, capped at maxRows. Both jobGroupID
	 * and maxRows must be present and maxRows must be numeric, or the exception is logged and "[]"
	 * is returned.
	 */
	public String getModificationHistoryJSON(LinkedHashMap mapJsonObj) {
		LinkedList<JobGroupModificationHistory> lstJobGroupHistoryModification = new LinkedList<JobGroupModificationHistory>();
		
		try (Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE)) {
			connSQL.setAutoCommit(false);

			String strSQL = "SELECT A.JOB_GROUP_ID ID, A.SHDESC NAME,A.CREATED_DATE, A.CREATED_BY, A.MODIFIED_DATE, A.MODIFIED_BY, B.FULL_NAME CREATED_BY_FULL_NAME, C.FULL_NAME MODIFIED_BY_FULL_NAME "
					+ "FROM JETL_H_JOB_GROUP A "
					+ "LEFT OUTER JOIN JETL_T_USER B ON A.CREATED_BY = B.LOGIN "
					+ "LEFT OUTER JOIN JETL_T_USER C ON A.MODIFIED_BY = C.LOGIN "
					+ "WHERE A.JOB_GROUP_ID = ? "
					+ "ORDER BY A.MODIFIED_DATE DESC";
			
			PreparedStatement pstmt = connSQL.prepareStatement(strSQL);
			int countParameters = 1;
			pstmt.setString(countParameters, mapJsonObj.get("jobGroupID").toString());

			int maxRows = Integer.parseInt(mapJsonObj.get("maxRows").toString());

			ResultSet rsConexao = pstmt.executeQuery();
			// rs.next() is checked before the size, so with maxRows 3 the loop stops after three
			// entries; maxRows 0 or less gives an empty list.
			while (rsConexao.next() && (lstJobGroupHistoryModification.size() < maxRows)) {
				JobGroupModificationHistory jobGroupModificationHistory = new JobGroupModificationHistory();
				jobGroupModificationHistory.setJobGroupID(rsConexao.getInt("ID")) ;
				jobGroupModificationHistory.setShdesc(rsConexao.getString("NAME") );
				jobGroupModificationHistory.setCreatedDate(rsConexao.getTimestamp("CREATED_DATE"));
				jobGroupModificationHistory.setCreatedBy(rsConexao.getString("CREATED_BY"));
				// Unlike the other read methods, only a null full name falls back to the login; an
				// empty one is kept.
				jobGroupModificationHistory.setCreatedByFullName(rsConexao.getString("CREATED_BY_FULL_NAME") != null ? rsConexao.getString("CREATED_BY_FULL_NAME") : rsConexao.getString("CREATED_BY"));
				jobGroupModificationHistory.setModifiedDate(rsConexao.getTimestamp("MODIFIED_DATE"));
				jobGroupModificationHistory.setModifiedBy(rsConexao.getString("MODIFIED_BY"));
				jobGroupModificationHistory.setModifiedByFullName(rsConexao.getString("MODIFIED_BY_FULL_NAME") != null ? rsConexao.getString("MODIFIED_BY_FULL_NAME") : rsConexao.getString("MODIFIED_BY"));
				lstJobGroupHistoryModification.add(jobGroupModificationHistory);
			}
			
			rsConexao.close();
			rsConexao = null;
			pstmt.close();
			pstmt = null;
		} catch (Exception ex) {
			logger.error("Error - " + ex.toString());
		} 
        
        String strReturn = gson.toJson(lstJobGroupHistoryModification);
        
		return (strReturn);
	}

	/**
	 * Deletes one group (jobGroupID) or several (arrJobGroupID) and returns JSON with each group
	 * processed. Each group is committed on its own, so when one fails, earlier groups stay
	 * deleted, later ones are not attempted, and the failing group is added with its error
	 * message.
	 */
	public String delete(LinkedHashMap mapJsonObj) {
		ArrayList<JobGroup> lstJobGroupResult = new ArrayList<JobGroup>();

		// Putting the id into an array
		ArrayList<Integer> arrJobGroupID = new ArrayList<Integer>();
		if ( mapJsonObj.containsKey("arrJobGroupID")) {
			JSONArray jsonArrayTmp = (JSONArray) mapJsonObj.get("arrJobGroupID");
			for (int i = 0; i < jsonArrayTmp.size();i++) {
				// The JSON parser gives whole numbers as Long, hence the cast before intValue.
				arrJobGroupID.add(((Long)jsonArrayTmp.get(i)).intValue());
			}
		} else {
			// This parse is outside the try, so a missing or non-numeric jobGroupID throws out of
			// delete to the caller.
			arrJobGroupID.add( Integer.parseInt(mapJsonObj.get("jobGroupID").toString()) );
		}

		try (Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE)) {
			for (int jobGroupCount = 0; jobGroupCount < arrJobGroupID.size(); jobGroupCount++) {
				// Assigned to the field because saveHistory reads the ID from it.
				jobGroup = new JobGroup();
				jobGroup.setJobGroupID(arrJobGroupID.get(jobGroupCount));
				
				connSQL.setAutoCommit(false);

				// Checking whether the job group has relationships
				strCommand = "SELECT COUNT(0) QTD FROM JETL_T_JOB WHERE JOB_GROUP_ID = ?";
				PreparedStatement pstmt = connSQL.prepareStatement(strCommand);
				pstmt.setInt(1, jobGroup.getJobGroupID());
				ResultSet rsJobLinked = pstmt.executeQuery();
				if (rsJobLinked.next()) {
					if (rsJobLinked.getInt("QTD") > 0) {
						throw new Exception(JiangUtilsV2.messageFormat("13.34"));
					}
				}
				
				// Inserting historic data
				this.saveHistory(connSQL);
				
				// JETL_H_OBJECT_LOCK
				strCommand = "INSERT INTO JETL_H_OBJECT_LOCK SELECT A.OBJECT_ID, A.CREATED_DATE, A.CREATED_BY, ?, ?, A.REASON_LOCK_ID, A.DESCRIPTION_LOCK, A.OBJECT_TYPE_ID "
						+ "FROM JETL_T_OBJECT_LOCK A "
						+ "LEFT OUTER JOIN JETL_R_OBJECT_TYPE B ON A.OBJECT_TYPE_ID = B.OBJECT_TYPE_ID "
						+ "WHERE OBJECT_ID = ? AND B.SHDESC = 'JOB_GROUP'";
				logger.debug(JiangUtilsV2.messageFormat("13.4", strCommand));
				pstmt = connSQL.prepareStatement(strCommand);
				pstmt.setTimestamp(1, new Timestamp(System.currentTimeMillis()));
				pstmt.setString(2, strUserName);
				pstmt.setInt(3, jobGroup.getJobGroupID());
				startTime = System.currentTimeMillis();
				pstmt.execute();
				endTime = System.currentTimeMillis();
				elapsed = endTime - startTime;
				logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));
				pstmt.close();
				
				// JETL_R_JOB_GROUP
				strCommand = "DELETE FROM JETL_R_JOB_GROUP WHERE JOB_GROUP_ID = ?";
				logger.debug(JiangUtilsV2.messageFormat("13.4", strCommand));
				pstmt = connSQL.prepareStatement(strCommand);
				pstmt.setInt(1, jobGroup.getJobGroupID());
				startTime = System.currentTimeMillis();
				pstmt.execute();
				endTime = System.currentTimeMillis();
				elapsed = endTime - startTime;
				logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));
				pstmt.close();
				
				// JETL_T_OBJECT_LOCK
				strCommand = "DELETE FROM JETL_T_OBJECT_LOCK WHERE OBJECT_ID = ? AND OBJECT_TYPE_ID = (SELECT D.OBJECT_TYPE_ID FROM JETL_R_OBJECT_TYPE D WHERE D.SHDESC = 'JOB_GROUP')";
				logger.debug(JiangUtilsV2.messageFormat("13.4", strCommand));
				pstmt = connSQL.prepareStatement(strCommand);
				pstmt.setInt(1, jobGroup.getJobGroupID());
				startTime = System.currentTimeMillis();
				pstmt.execute();
				endTime = System.currentTimeMillis();
				elapsed = endTime - startTime;
				logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));
				
				// JETL_L_JOB_GROUP_PROFILE
				strCommand = "DELETE FROM JETL_L_JOB_GROUP_PROFILE WHERE JOB_GROUP_ID = ? ";
				logger.debug(JiangUtilsV2.messageFormat("13.4", strCommand));
				pstmt = connSQL.prepareStatement(strCommand);
				pstmt.setInt(1, jobGroup.getJobGroupID());
				startTime = System.currentTimeMillis();
				pstmt.execute();
				endTime = System.currentTimeMillis();
				elapsed = endTime - startTime;
				logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));
				
				startTime = System.currentTimeMillis();
				// Commit per group: the history and deletes of this group become permanent before
				// the next ID is handled.
				connSQL.commit();
				endTime = System.currentTimeMillis();
				elapsed = endTime - startTime;
				logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));

				pstmt.close();
				logger.debug(JiangUtilsV2.messageFormat("13.6"));
				lstJobGroupResult.add(jobGroup);
			}
			
			// Closed here before the menu reload; try-with-resources closes it again, which JDBC
			// treats as a no-op.
			if (connSQL != null && connSQL.isClosed() == false) {
				connSQL.close();
			}
			
			// reloading the menu
			this.reloadMenu(strUserName);
		} catch (Exception ex) {
			logger.error("Error - " + ex.toString());
			// The field can still be null only when the failure came before the first group on an
			// instance that never saved or deleted; otherwise the message lands on the last group
			// touched.
			if (jobGroup == null) {
				jobGroup = new JobGroup();
			}
			jobGroup.setMessage(ex.toString());
			lstJobGroupResult.add(jobGroup);
		} 

        String strReturn = gson.toJson(lstJobGroupResult);
		return (strReturn);
	}
	
	/**
	 * Builds a JobGroup from a parsed JSON map and saves it; jobGroupID 0 means a new group. The
	 * keys jobGroupID, jobGroupShdesc, jobGroupFlgRestrictedAccess, modifiedBy and jobGroupProfile
	 * must all be present, because a missing key throws here, before the catching save(JobGroup)
	 * runs.
	 */
	public JobGroup save(LinkedHashMap<?, ?> mapJsonObj) {
		jobGroup = new JobGroup();
		jobGroup.setJobGroupID(Integer.parseInt(mapJsonObj.get("jobGroupID").toString()));
		jobGroup.setShdesc( mapJsonObj.get("jobGroupShdesc").toString());
		jobGroup.setFlgRestrictedAccess(mapJsonObj.get("jobGroupFlgRestrictedAccess").toString());
		jobGroup.setModifiedBy(mapJsonObj.get("modifiedBy").toString());
		
		// job group profile
		ArrayList<JobGroupProfile> lstJobGroupProfile = new ArrayList<JobGroupProfile>();
		JSONArray arrJobGroupProfileTmp = (JSONArray) mapJsonObj.get("jobGroupProfile");
		for(int s = 0; s < arrJobGroupProfileTmp.size(); s++) {
			// Each entry of jobGroupProfile must be a map holding jobGroupProfileID; only the
			// profile ID is taken, and save(JobGroup) fills in the rest.
			LinkedHashMap<?, ?> objJobGroupProfile = (LinkedHashMap) arrJobGroupProfileTmp.get(s);
			JobGroupProfile jobGroupProfileTmp = new JobGroupProfile();
			jobGroupProfileTmp.setProfileID(Integer.parseInt(objJobGroupProfile.get("jobGroupProfileID").toString() ));
			lstJobGroupProfile.add(jobGroupProfileTmp);
		}
		jobGroup.setJobGroupProfile(lstJobGroupProfile);
		
		jobGroup = this.save(jobGroup);

		return jobGroup;
	}
	
	/**
	 * Deserialization filter for the server replies: checks that name no class (null serialClass)
	 * are left UNDECIDED, String is ALLOWED, and any other class is REJECTED, so readObject throws
	 * on it.
	 */
	private static ObjectInputFilter.Status acceptStringsOnly(ObjectInputFilter.FilterInfo info) {
		Class<?> serialClass = info.serialClass();
		if (serialClass == null) {
			return ObjectInputFilter.Status.UNDECIDED;
		}
		return serialClass == String.class ? ObjectInputFilter.Status.ALLOWED : ObjectInputFilter.Status.REJECTED;
	}
	
	/**
	 * Asks the core server to reload the menu of the given user and returns true only if the last
	 * reply is RELOAD_MENU_OK. The exchange is: read a greeting line, send the client version,
	 * read a reply; if the version is accepted, send RELOAD_MENU; if COMANDO_ACEITO comes back,
	 * send the user with the suffix ||N and read the final reply. Any exception makes the method
	 * log and return false.
	 */
	public boolean reloadMenu(String strUserName) {
		Socket clientSocket = null;
        String fromServer = "";
        String fromUser = "";
        String strMessage = "";
        try {
			clientSocket = new Socket ( strServidor, Integer.parseInt(strPort) );
			PrintWriter out = new PrintWriter(clientSocket.getOutputStream(), true);
	        BufferedReader in = new BufferedReader(new InputStreamReader(clientSocket.getInputStream()));
            // Opening the object stream reads the serialization header from the server, so this
            // constructor blocks until the server has sent it.
            ObjectInputStream ois = new ObjectInputStream(clientSocket.getInputStream());
            ois.setObjectInputFilter(JobGroupDAO::acceptStringsOnly);

            // The greeting is read only to move past it; its content is not checked.
            fromServer = in.readLine();
            logger.info(JiangUtilsV2.messageFormat("12.1"));
            fromUser = JiangConstants.strVersion;
            logger.info(JiangUtilsV2.messageFormat("12.2", fromUser));
            out.println(fromUser);

            fromServer = (String) ois.readObject();
            logger.info(JiangUtilsV2.messageFormat("12.3", fromServer));
            // Accepts VERSAO_OK on its own or as the first ||-separated field, e.g. "VERSAO_OK||x"
            // splits to "VERSAO_OK".
            if ((fromServer != null) && (fromServer.equals("VERSAO_OK") || fromServer.split("\\|\\|")[0].equals("VERSAO_OK"))) {
            	fromUser = "RELOAD_MENU";
            	logger.info(JiangUtilsV2.messageFormat("12.2", fromUser));
            	out.println(fromUser);
            	
            	fromServer = (String) ois.readObject();
            	logger.info(JiangUtilsV2.messageFormat("12.3", fromServer));
            	if (fromServer.equals("COMANDO_ACEITO")) {
            		// Example: user JETL sends "JETL||N".
            		fromUser = strUserName + "||" + "N";
            		logger.info(JiangUtilsV2.messageFormat("12.2", fromUser));
                	out.println(fromUser);
                	
                	fromServer = (String) ois.readObject();
                	logger.info(JiangUtilsV2.messageFormat("12.3", fromServer));
            	}
            }
            
            ois.close();
            out.close();
            in.close();
            
            // The last reply received becomes the result; if the version or command was refused,
            // that earlier reply is not RELOAD_MENU_OK, so the method returns false.
            strMessage = fromServer;
		} catch (UnknownHostException unknownHost) {
			strMessage = JiangUtilsV2.messageFormat("12.8", strServidor);
			logger.error( strMessage );
		} catch (IOException ioe) {
			strMessage = JiangUtilsV2.messageFormat("12.11", strServidor);
			logger.error( strMessage );
		} catch (Exception exception) {
			strMessage = JiangUtilsV2.messageFormat("12.11", strServidor);
			logger.error( strMessage );
		} finally {
			// fecha tudo independente de acontecer alguma exception
			try {
				// Closing the socket also closes its streams, including when an exception skipped
				// the closes above.
				if (clientSocket != null) {
					clientSocket.close();
				}
			} catch (IOException ex) {
				logger.error(JiangUtilsV2.messageFormat("12.10"));
				strMessage = JiangUtilsV2.messageFormat("1.32", ex.toString());
				logger.error(strMessage);
			}
		}
        
        if (!strMessage.equals("RELOAD_MENU_OK")) {
        	logger.error(JiangUtilsV2.messageFormat("12.14"));
        	return false;
        }

        return true;
	}
	
	/**
	 * Same exchange as reloadMenu, but sends RELOAD_JOB_CADEIA_JOBS and then a payload of name,
	 * user and ID joined by ||. It returns true only when the final reply is
	 * RELOAD_JOB_CADEIA_JOBS_OK, and false on any refusal or exception.
	 */
	public boolean reloadJobScheduleJobWorkflow(String strJobName, int intJobId) {
		Socket clientSocket = null;
        String fromServer = "";
        String fromUser = "";
        String strMessage = "";
        try {
			clientSocket = new Socket ( strServidor, Integer.parseInt(strPort) );
			PrintWriter out = new PrintWriter(clientSocket.getOutputStream(), true);
	        BufferedReader in = new BufferedReader(new InputStreamReader(clientSocket.getInputStream()));
            ObjectInputStream ois = new ObjectInputStream(clientSocket.getInputStream());
            ois.setObjectInputFilter(JobGroupDAO::acceptStringsOnly);

            fromServer = in.readLine();
            logger.info(JiangUtilsV2.messageFormat("12.1"));
            fromUser = JiangConstants.strVersion;
            logger.info(JiangUtilsV2.messageFormat("12.2", fromUser));
            out.println(fromUser);

            fromServer = (String) ois.readObject();
            logger.info(JiangUtilsV2.messageFormat("12.3", fromServer));
            if ((fromServer != null) && (fromServer.equals("VERSAO_OK") || fromServer.split("\\|\\|")[0].equals("VERSAO_OK"))) {
            	fromUser = "RELOAD_JOB_CADEIA_JOBS";
            	logger.info(JiangUtilsV2.messageFormat("12.2", fromUser));
            	out.println(fromUser);
            	
            	fromServer = (String) ois.readObject();
            	logger.info(JiangUtilsV2.messageFormat("12.3", fromServer));
            	if (fromServer.equals("COMANDO_ACEITO")) {
            		// From save the name is the job ID as text, so job 42 with user JETL sends
            		// "42||JETL||42".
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
            
            // As in reloadMenu, an early refusal leaves that refusal reply here, and the check
            // below then returns false.
            strMessage = fromServer;
		} catch (UnknownHostException unknownHost) {
			strMessage = JiangUtilsV2.messageFormat("12.8", strServidor);
			logger.error( strMessage );
		} catch (IOException ioe) {
			strMessage = JiangUtilsV2.messageFormat("12.11", strServidor);
			logger.error( strMessage );
		} catch (Exception exception) {
			strMessage = JiangUtilsV2.messageFormat("12.11", strServidor);
			logger.error( strMessage );
		} finally {
			// fecha tudo independente de acontecer alguma exception
			try {
				if (clientSocket != null) {
					clientSocket.close();
				}
			} catch (IOException ex) {
				logger.error(JiangUtilsV2.messageFormat("12.10"));
				strMessage = JiangUtilsV2.messageFormat("1.32", ex.toString());
				logger.error(strMessage);
			}
		}
        
        // On failure the reply or error text itself is logged, not a fixed message as in
        // reloadMenu.
        if (!strMessage.equals("RELOAD_JOB_CADEIA_JOBS_OK")) {
        	logger.error(strMessage);
        	return false;
        }

        return true;
	}
}
