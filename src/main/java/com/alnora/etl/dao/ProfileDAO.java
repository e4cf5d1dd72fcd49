/*
 * Keeps access profiles and their permission links in SQL tables over JDBC, and returns them as
 * Profile objects or as JSON arrays built by Gson. Reads, save and delete each open their own
 * connection through jUtils and turn autocommit off, so writes commit only where the code calls
 * commit. Before a profile is updated or deleted, saveHistory copies its current row and link rows
 * into the history tables under one timestamp, and getByFilterJSON and getModificationHistoryJSON
 * read those copies back. saveHistory takes the profile ID from the shared profile field, so
 * callers set that field first. Failures are caught and logged; reads then return whatever was
 * collected, and writes record the exception text on the profile.
 */
package com.alnora.etl.dao;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.JiangUtilsV2;
import com.alnora.etl.common.Logger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import org.json.simple.JSONArray;

public class ProfileDAO {

	/**
	 * Connection settings shared with jUtils; this class reads the keys "homeDir",
	 * "jetl-core-hostname" and "porta" from it.
	 */
	HashMap<String, String> mapConnection = null;
	/**
	 * Login written into every CREATED_BY and MODIFIED_BY column and every history snapshot; the
	 * constructor replaces this default.
	 */
	String strUserName = "JETL";
	String strHomeDir = "";
	
	Logger logger = new Logger();
	/**
	 * Shared scratch state: strCommand holds the last SQL text for logging, and save, saveHistory
	 * and delete reuse the timing fields, each resetting startTime before its own measurement.
	 */
	String strCommand;
	long startTime, endTime, elapsed;
	
	/**
	 * Profile being written; save and delete set it and saveHistory reads its ID, so it must point
	 * at the right profile before saveHistory runs.
	 */
	Profile profile;
	String strMessage = "";
	
	JiangUtils jUtils;
	
	/**
	 * Dates in every JSON result are written with this pattern, milliseconds and zone offset
	 * included.
	 */
	Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX").create();
	/**
	 * Overwritten in the constructor from the map; a missing key leaves these null.
	 */
	String strServidor = "localhost";
	String strPort = "4444";
	/**
	 * Row cap for getByFilterJSON, used both as the SQL LIMIT and as the loop's break count.
	 */
	int maxRecords = 100;
	
	/**
	 * Wires the connection map and user into the JiangUtils instance that supplies every
	 * connection below; the map must be non-null, since get is called on it here.
	 */
	public ProfileDAO(HashMap<String, String> _mapConnection, String _strUserName) {
		
		mapConnection = _mapConnection;
		strUserName = _strUserName;

		jUtils = new JiangUtils(mapConnection, strUserName, true, 
			mapConnection.get("homeDir"), false);
		
		strServidor = mapConnection.get("jetl-core-hostname");
		strPort = mapConnection.get("porta");
		
	}
			
	/**
	 * Inserts a new profile when its ID is 0, otherwise archives and updates an existing one. In
	 * both cases the permission links are written from getProfilePermission() and everything
	 * commits together at the end. Returns the same object, with its ID filled in on insert or its
	 * message set on failure.
	 */
	public Profile save(Profile _profile) {

		profile = _profile;
		
		// try-with-resources closes the connection even when a statement throws.
		try ( Connection connSQL = jUtils.getConnection(0, mapConnection, 
			mapConnection.get("homeDir"), Integer.MIN_VALUE); ) {
			
			logger.debug(JiangUtilsV2.messageFormat("13.1"));

			PreparedStatement pstmt;
			if (profile.getProfileID() == 0) {
				
				strCommand = "INSERT INTO JETL_T_PROFILE " +
					"(PROFILE_NAME, CREATED_DATE, CREATED_BY, MODIFIED_DATE, MODIFIED_BY) " +
					"VALUES " +
					"( ?, ?, ?, ?, ?)";
				logger.debug(JiangUtilsV2.messageFormat("13.4", strCommand));
				
				// Autocommit off keeps the profile row and its links in one transaction; if any
				// step throws, control jumps to the catch before the commit below, so this method
				// commits nothing.
				connSQL.setAutoCommit(false);
				startTime = System.currentTimeMillis();
				// Asking for PROFILE_ID as the generated key lets the new ID be read back and
				// reused as the foreign key of each link row.
				pstmt = connSQL.prepareStatement(strCommand, new String [] {"PROFILE_ID"});
				
				pstmt.setString(1, profile.getProfileName());
				pstmt.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
				pstmt.setString(3, strUserName);
				pstmt.setTimestamp(4, new Timestamp(System.currentTimeMillis()));
				pstmt.setString(5, strUserName);
				pstmt.execute();

				ResultSet rs = pstmt.getGeneratedKeys();
				rs.next();
				profile.setProfileID(rs.getInt(1));		// somente o primeiro campo desse rs é uma chave primária gerada!
				rs.close();
				rs = null;
				
				// One link row per permission, reusing a single prepared statement with all six
				// parameters reset each pass; an empty permission list inserts the profile with no
				// links.
				strCommand = "INSERT INTO JETL_L_PERMISSION_PROFILE " +
					"(PROFILE_ID, PERMISSION_ID, CREATED_DATE, CREATED_BY, MODIFIED_DATE, MODIFIED_BY) " +
					"VALUES " +
					"(?, ?, ?, ?, ?, ?) ";
				logger.debug(JiangUtilsV2.messageFormat("13.4", strCommand));
				pstmt = connSQL.prepareStatement(strCommand);
				
				for (ProfilePermission profilePermission : profile.getProfilePermission()) {
				
					pstmt.setInt(1, profile.getProfileID());
					pstmt.setInt(2, profilePermission.getPermissionID());
					pstmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
					pstmt.setString(4, strUserName);
					pstmt.setTimestamp(5, new Timestamp(System.currentTimeMillis()));
					pstmt.setString(6, strUserName);
		
					pstmt.execute();
					
				}

			} else {
				
				// ** O profile JÁ EXISTE, essa rotina salva um profile atualizado
				connSQL.setAutoCommit(false);
				
				// The snapshot is taken before the UPDATE so the history tables hold the values as
				// they were. It runs on this same connection, so it commits, or not, together with
				// the update.
				saveHistory(connSQL);
				
				// Only the name and the modified columns change; CREATED_DATE and CREATED_BY keep
				// their first values.
				strCommand = "UPDATE JETL_T_PROFILE SET PROFILE_NAME = ?, MODIFIED_DATE = ?, MODIFIED_BY = ? WHERE PROFILE_ID = ?";
				logger.debug(JiangUtilsV2.messageFormat("13.4", strCommand));
				connSQL.setAutoCommit(false);
		    	startTime = System.currentTimeMillis();
			    
				pstmt = connSQL.prepareStatement(strCommand);
			
				pstmt.setString(1, profile.getProfileName());
				pstmt.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
				pstmt.setString(3, strUserName);
				pstmt.setInt(4, profile.getProfileID());
				pstmt.execute();
				
				// Links are replaced wholesale rather than diffed: a profile holding permissions 3
				// and 5, saved with [5, 7], loses rows 3 and 5 and then gains 5 and 7, and link 5
				// gets a fresh CREATED_DATE.
				strCommand = "DELETE FROM JETL_L_PERMISSION_PROFILE WHERE PROFILE_ID = ?";
				logger.debug(JiangUtilsV2.messageFormat("13.4", strCommand));
				pstmt = connSQL.prepareStatement(strCommand);
				pstmt.setInt(1, profile.getProfileID());
				pstmt.execute();
				
				strCommand = "INSERT INTO JETL_L_PERMISSION_PROFILE " +
					"(PROFILE_ID, PERMISSION_ID, CREATED_DATE, CREATED_BY, MODIFIED_DATE, MODIFIED_BY) " +
					"VALUES " +
					"(?, ?, ?, ?, ?, ?) ";
				logger.debug(JiangUtilsV2.messageFormat("13.4", strCommand));
				pstmt = connSQL.prepareStatement(strCommand);
				
				for (ProfilePermission profilePermission : profile.getProfilePermission()) {
				
					pstmt.setInt(1, profile.getProfileID());
					pstmt.setInt(2, profilePermission.getPermissionID());
					pstmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
					pstmt.setString(4, strUserName);
					pstmt.setTimestamp(5, new Timestamp(System.currentTimeMillis()));
					pstmt.setString(6, strUserName);
		
					pstmt.execute();
					
				}
				
			}

			// Single commit point for both branches; elapsed then spans from the first timed
			// statement to here.
			connSQL.commit();
			endTime = System.currentTimeMillis();
			elapsed = endTime - startTime;
			logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));
			pstmt.close();
			
			connSQL.close();
			logger.debug(JiangUtilsV2.messageFormat("13.6"));
			
		} catch(Exception e){
			
			// Exceptions do not reach the caller; the text is stored on the returned profile,
			// which is how callers learn that the save failed.
			logger.error(JiangUtilsV2.messageFormat("1.32", e.toString()));
			profile.setMessage(e.toString());
			
		}
		
		return profile;
		
	}

	/**
	 * Copies the row of the profile held in the profile field, plus all its link rows, into the
	 * history tables, stamping both with the same snapshot time and user. Runs inside the caller's
	 * transaction and never commits; it throws so the caller's catch skips the commit. A missing
	 * profile copies zero rows without error.
	 */
	public void saveHistory(Connection connSQL) throws Exception {
		
		// INSERT ... SELECT is positional, so the history table's columns must line up with this
		// select list, with the last two taking the snapshot time and user.
		strCommand = "INSERT INTO JETL_H_PROFILE " +
			"SELECT PROFILE_ID, PROFILE_NAME, CREATED_DATE, CREATED_BY, ?, ? " +
			"FROM JETL_T_PROFILE " +
			"WHERE PROFILE_ID = ?";
		logger.debug(JiangUtilsV2.messageFormat("13.4", strCommand));
		
    	// One timestamp for both inserts: getByFilterJSON pairs a history profile with its history
    	// links by requiring both MODIFIED_DATE values to equal the same value.
    	Timestamp tsSnapshot = new Timestamp(System.currentTimeMillis());
    	PreparedStatement pstmt = connSQL.prepareStatement(strCommand);
    	pstmt.setTimestamp(1, tsSnapshot);
    	pstmt.setString(2, strUserName);
    	pstmt.setInt(3, profile.getProfileID());
    	startTime = System.currentTimeMillis();
    	pstmt.execute();
    	endTime = System.currentTimeMillis();
    	elapsed = endTime - startTime;
    	logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));
    	pstmt.close();
    	
    	// agora, insere na tabela JETL_H_PERMISSION_PROFILE as permissões atuais do profile
		strCommand = "INSERT INTO JETL_H_PERMISSION_PROFILE " +
			"SELECT PROFILE_ID, PERMISSION_ID, CREATED_DATE, CREATED_BY, ?, ? " +
			"FROM JETL_L_PERMISSION_PROFILE " +
			"WHERE PROFILE_ID = ?";
		logger.debug(JiangUtilsV2.messageFormat("13.4", strCommand));
    	pstmt = connSQL.prepareStatement(strCommand);
    	pstmt.setTimestamp(1, tsSnapshot);
    	pstmt.setString(2, strUserName);
    	pstmt.setInt(3, profile.getProfileID());
    	startTime = System.currentTimeMillis();
    	pstmt.execute();
    	endTime = System.currentTimeMillis();
    	elapsed = endTime - startTime;
    	logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));
    	pstmt.close();
		
	}
	
	/**
	 * Lists every current profile ordered by name, without permissions and without a row cap, as a
	 * JSON array.
	 */
	public String getAllJSON() {

		LinkedList<Profile> lstProfile = new LinkedList<Profile>();
		
		try ( Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"),
			Integer.MIN_VALUE); ) {
			connSQL.setAutoCommit(false);
							
			Statement stmt = connSQL.createStatement();
			
			// LEFT OUTER JOINs keep profiles whose creator or modifier login has no user row;
			// those rows yield a null FULL_NAME.
			String strSQL = "SELECT A.PROFILE_ID, A.PROFILE_NAME, " + 
				"A.CREATED_DATE, A.CREATED_BY, A.MODIFIED_DATE, A.MODIFIED_BY, " +
				"B.FULL_NAME CREATED_BY_FULL_NAME, C.FULL_NAME MODIFIED_BY_FULL_NAME " +
				"FROM JETL_T_PROFILE A " + 
				"LEFT OUTER JOIN JETL_T_USER B ON A.CREATED_BY = B.LOGIN " + 
				"LEFT OUTER JOIN JETL_T_USER C ON A.MODIFIED_BY = C.LOGIN " + 
				"WHERE 1=1 " + 
				"ORDER BY A.PROFILE_NAME";
			
			// No input goes into this query, so a plain Statement is used.
			ResultSet rsConexao = stmt.executeQuery(strSQL);

			while (rsConexao.next()) { 

				Profile profile = new Profile();
				profile.setProfileName(rsConexao.getString("PROFILE_NAME"));
				profile.setProfileID(rsConexao.getInt("PROFILE_ID"));
				profile.setCreatedDate(rsConexao.getTimestamp("CREATED_DATE"));
				profile.setCreatedBy(rsConexao.getString("CREATED_BY"));
				profile.setModifiedByFullName(rsConexao.getString("CREATED_BY_FULL_NAME") == null ? rsConexao.getString("CREATED_BY") : rsConexao.getString("CREATED_BY_FULL_NAME"));
				profile.setModifiedDate(rsConexao.getTimestamp("MODIFIED_DATE"));
				profile.setModifiedBy(rsConexao.getString("MODIFIED_BY"));
				// Falls back to the login when the joined user row is missing, so this name is
				// null only when MODIFIED_BY itself is null.
				profile.setModifiedByFullName(rsConexao.getString("MODIFIED_BY_FULL_NAME") == null ? rsConexao.getString("MODIFIED_BY") : rsConexao.getString("MODIFIED_BY_FULL_NAME"));
				
				lstProfile.add(profile);
				
			}

			rsConexao.close();
			rsConexao = null;
			stmt.close();
			stmt = null;
			
		} catch (Exception e){
			
			// On failure the list holds the rows read so far, so the caller gets a partial or
			// empty JSON array rather than an error.
			logger.error("Error - " + e.toString());
			
		}
		
		String strReturn = gson.toJson(lstProfile);
		
		return strReturn;
		
	}
	
	/**
	 * Searches profiles by the optional keys profileID, profileName and modifiedDate, attaches
	 * each match's permission list, and returns a JSON array. A non-empty modifiedDate switches
	 * both the profile and the permission queries to the history tables, so the results describe
	 * past snapshots, not the current state. Empty or null values and unknown keys are ignored.
	 */
	public String getByFilterJSON(LinkedHashMap mapJsonObj) {

		LinkedList<Profile> lstProfile = new LinkedList<Profile>();
		
		try ( Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"),
				Integer.MIN_VALUE); ) {
			connSQL.setAutoCommit(false);
			
			String strSQL = "";
			// The same test is repeated before the permission query, so both queries read either
			// the history tables or the current tables together.
			if (mapJsonObj.get("modifiedDate") != null && !mapJsonObj.get("modifiedDate").toString().equals("")) {
				
				strSQL = "SELECT A.PROFILE_ID, A.PROFILE_NAME, " + 
					"A.CREATED_DATE, A.CREATED_BY, A.MODIFIED_DATE, A.MODIFIED_BY, " +
					"B.FULL_NAME CREATED_BY_FULL_NAME, C.FULL_NAME MODIFIED_BY_FULL_NAME " +
					"FROM JETL_H_PROFILE A " + 
					"LEFT OUTER JOIN JETL_T_USER B ON A.CREATED_BY = B.LOGIN " + 
					"LEFT OUTER JOIN JETL_T_USER C ON A.MODIFIED_BY = C.LOGIN " + 
					"WHERE 1=1 ";
				
			} else {
				strSQL = "SELECT A.PROFILE_ID, A.PROFILE_NAME, " + 
					"A.CREATED_DATE, A.CREATED_BY, A.MODIFIED_DATE, A.MODIFIED_BY, " +
					"B.FULL_NAME CREATED_BY_FULL_NAME, C.FULL_NAME MODIFIED_BY_FULL_NAME " +
					"FROM JETL_T_PROFILE A " + 
					"LEFT OUTER JOIN JETL_T_USER B ON A.CREATED_BY = B.LOGIN " + 
					"LEFT OUTER JOIN JETL_T_USER C ON A.MODIFIED_BY = C.LOGIN " + 
					"WHERE 1=1 ";
			}
			
			// The first pass appends one placeholder per usable key; the second pass below must
			// walk the same keys in the same order with the same tests, or countParameters would
			// bind values to the wrong placeholders.
			Iterator<Object> itJsonFilter = mapJsonObj.keySet().iterator();
			while(itJsonFilter.hasNext()) {
				
				Object strKeyJson = itJsonFilter.next();
				
				if (mapJsonObj.get(strKeyJson) != null && !mapJsonObj.get(strKeyJson).toString().equals("")) {
				
					// For {"profileName": "adm", "profileID": ""} only the LIKE clause is added,
					// and the second pass binds "%adm%" as parameter 1.
					if (strKeyJson.toString().equals("profileID")) {
						
						strSQL += " AND A.PROFILE_ID = ?";
						
					} else if (strKeyJson.toString().equals("profileName")) {
						
						strSQL += " AND A.PROFILE_NAME LIKE ?";
						
					} else if (strKeyJson.toString().equals("modifiedDate")) {
						
						strSQL += " AND A.MODIFIED_DATE = ?";
						
					}
					
				}
				
			}
			// Row cap applied in SQL; the database must accept LIMIT syntax.
			strSQL += " LIMIT " + maxRecords;
			PreparedStatement pstmt = connSQL.prepareStatement(strSQL);

			int countParameters = 1;
			// A fresh iterator over the same LinkedHashMap yields the keys in insertion order
			// again, matching the first pass.
			itJsonFilter = mapJsonObj.keySet().iterator();
			while(itJsonFilter.hasNext()) {
				
				Object strKeyJson = itJsonFilter.next();
				
				if (mapJsonObj.get(strKeyJson) != null && !mapJsonObj.get(strKeyJson).toString().equals("")) {
					
					if (strKeyJson.toString().equals("profileID")) {
						
						pstmt.setInt(countParameters, Integer.parseInt(mapJsonObj.get(strKeyJson).toString()));
						countParameters ++;
						
					} else if (strKeyJson.toString().equals("profileName")) {
						
						// Wrapping the value in % makes the name filter a substring match.
						pstmt.setString(countParameters, "%" + mapJsonObj.get(strKeyJson).toString() + "%");
						countParameters ++;
						
					} else if (strKeyJson.toString().equals("modifiedDate")) {
						
						// The value must follow yyyy-MM-dd HH:mm:ss and is matched for exact
						// equality; any other format throws ParseException before the query runs,
						// and the outer catch turns that into an empty array.
						pstmt.setTimestamp(countParameters, new Timestamp(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(mapJsonObj.get(strKeyJson).toString()).getTime()));
						countParameters ++;
						
					}
					
				}
				
			}
			
			ResultSet rsConexao = pstmt.executeQuery();

			int countRecords = 0;
			
			while (rsConexao.next()) { 
			
				Profile profile = new Profile();
				profile.setProfileName(rsConexao.getString("PROFILE_NAME"));
				profile.setProfileID(rsConexao.getInt("PROFILE_ID"));
				profile.setCreatedDate(rsConexao.getTimestamp("CREATED_DATE"));
				profile.setCreatedBy(rsConexao.getString("CREATED_BY"));
				profile.setModifiedByFullName(rsConexao.getString("CREATED_BY_FULL_NAME") == null ? rsConexao.getString("CREATED_BY") : rsConexao.getString("CREATED_BY_FULL_NAME"));
				profile.setModifiedDate(rsConexao.getTimestamp("MODIFIED_DATE"));
				profile.setModifiedBy(rsConexao.getString("MODIFIED_BY"));
				profile.setModifiedByFullName(rsConexao.getString("MODIFIED_BY_FULL_NAME") == null ? rsConexao.getString("MODIFIED_BY") : rsConexao.getString("MODIFIED_BY_FULL_NAME"));
				
				ArrayList<ProfilePermission> lstProfilePermission = new ArrayList<ProfilePermission>();
				
				// History links are matched on profile ID plus snapshot time, so each history row
				// gets the links copied in the same saveHistory call; current links need only the
				// profile ID.
				if (mapJsonObj.get("modifiedDate") != null && !mapJsonObj.get("modifiedDate").toString().equals("")) {
					
					strSQL = "SELECT B.PROFILE_ID, B.PERMISSION_ID, C.SHDESC, " +
						"B.CREATED_DATE, B.CREATED_BY, B.MODIFIED_DATE, B.MODIFIED_BY " + 
						"FROM JETL_H_PROFILE A " + 
						"INNER JOIN JETL_H_PERMISSION_PROFILE B ON A.PROFILE_ID = B.PROFILE_ID " + 
						"INNER JOIN JETL_R_PERMISSION C ON B.PERMISSION_ID = C.PERMISSION_ID " + 
						"WHERE A.PROFILE_ID = ? AND A.MODIFIED_DATE = ? AND B.MODIFIED_DATE = ? " + 
						"ORDER BY B.PERMISSION_ID";
					
				} else {
					
					strSQL = "SELECT B.PROFILE_ID, B.PERMISSION_ID, C.SHDESC, " +
						"B.CREATED_DATE, B.CREATED_BY, B.MODIFIED_DATE, B.MODIFIED_BY " +
						"FROM JETL_T_PROFILE A " +
						"INNER JOIN JETL_L_PERMISSION_PROFILE B ON A.PROFILE_ID = B.PROFILE_ID " +
						"INNER JOIN JETL_R_PERMISSION C ON B.PERMISSION_ID = C.PERMISSION_ID " + 
						"WHERE A.PROFILE_ID = ? " + 
						"ORDER BY B.PERMISSION_ID";
					
				}

				// A second statement runs for each profile row on the same connection while the
				// outer result set stays open, so each match costs one extra query.
				PreparedStatement pstmt2 = connSQL.prepareStatement(strSQL);
				pstmt2.setInt(1, rsConexao.getInt("PROFILE_ID"));

				if (mapJsonObj.get("modifiedDate") != null && !mapJsonObj.get("modifiedDate").toString().equals("")) {
					
					pstmt2.setTimestamp(2, rsConexao.getTimestamp("MODIFIED_DATE"));
					pstmt2.setTimestamp(3, rsConexao.getTimestamp("MODIFIED_DATE"));
					
				}
				
				ResultSet rsConexao2 = pstmt2.executeQuery();
				
				while (rsConexao2.next()) { 
					
					lstProfilePermission.add(new ProfilePermission(rsConexao2.getInt("PROFILE_ID"), 
						rsConexao2.getInt("PERMISSION_ID"), rsConexao2.getString("SHDESC"), rsConexao2.getTimestamp("CREATED_DATE"), 
						rsConexao2.getString("CREATED_BY"), rsConexao2.getTimestamp("MODIFIED_DATE"), rsConexao2.getString("MODIFIED_BY")));
					
				}

				rsConexao2.close();
				rsConexao2 = null;
				pstmt2.close();
				pstmt2 = null;
				
				profile.setProfilePermission(lstProfilePermission);

				lstProfile.add(profile);

				// This cap is in addition to the LIMIT; the check follows the add, so it stops
				// only after maxRecords + 1 entries.
				countRecords ++;
				if (countRecords > maxRecords) {
					break;
				}
				
			}

			rsConexao.close();
			rsConexao = null;
			pstmt.close();
			pstmt = null;
			
		} catch (Exception e){
			
			// As in getAllJSON, a failure leaves the profiles built so far in the returned array.
			logger.error("Error - " + e.toString());
			
		}

		String strReturn = gson.toJson(lstProfile);
		
		return strReturn;
		
	}
	
	/**
	 * Loads one current profile with its permission links by ID. If no row matches, the result is
	 * the freshly constructed Profile untouched by this method; a failure returns it as filled so
	 * far, after logging, so callers must test the result rather than expect null.
	 */
	public Profile getByID(int profileID) {

		Profile profile = new Profile();
		
		try ( Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"),
			Integer.MIN_VALUE); ) {
			connSQL.setAutoCommit(false);

			String strSQL = "";
			strSQL = "SELECT A.PROFILE_ID, A.PROFILE_NAME, " + 
				"A.CREATED_DATE, A.CREATED_BY, A.MODIFIED_DATE, A.MODIFIED_BY, " + 
				"B.FULL_NAME CREATED_BY_FULL_NAME, C.FULL_NAME MODIFIED_BY_FULL_NAME " +
				"FROM JETL_T_PROFILE A " + 
				"LEFT OUTER JOIN JETL_T_USER B ON A.CREATED_BY = B.LOGIN " + 
				"LEFT OUTER JOIN JETL_T_USER C ON A.MODIFIED_BY = C.LOGIN " + 
				"WHERE A.PROFILE_ID = ? ";
			
			strSQL += " ORDER BY A.PROFILE_NAME";

			PreparedStatement pstmt = connSQL.prepareStatement(strSQL);
			pstmt.setInt(1, profileID);
			
			ResultSet rsConexao = pstmt.executeQuery();

			// Should several rows match, the last one read fills the profile.
			while (rsConexao.next()) { 
			
				profile.setProfileName(rsConexao.getString("PROFILE_NAME"));
				profile.setProfileID(rsConexao.getInt("PROFILE_ID"));
				profile.setCreatedDate(rsConexao.getTimestamp("CREATED_DATE"));
				profile.setCreatedBy(rsConexao.getString("CREATED_BY"));
				profile.setModifiedByFullName(rsConexao.getString("CREATED_BY_FULL_NAME") == null ? rsConexao.getString("CREATED_BY") : rsConexao.getString("CREATED_BY_FULL_NAME"));
				profile.setModifiedDate(rsConexao.getTimestamp("MODIFIED_DATE"));
				profile.setModifiedBy(rsConexao.getString("MODIFIED_BY"));
				profile.setModifiedByFullName(rsConexao.getString("MODIFIED_BY_FULL_NAME") == null ? rsConexao.getString("MODIFIED_BY") : rsConexao.getString("MODIFIED_BY_FULL_NAME"));
				
				ArrayList<ProfilePermission> lstProfilePermission = new ArrayList<ProfilePermission>();
				strSQL = "SELECT B.PROFILE_ID, B.PERMISSION_ID, C.SHDESC, " +
					"B.CREATED_DATE, B.CREATED_BY, B.MODIFIED_DATE, B.MODIFIED_BY " +
					"FROM JETL_T_PROFILE A " +
					"INNER JOIN JETL_L_PERMISSION_PROFILE B ON A.PROFILE_ID = B.PROFILE_ID " +
					"INNER JOIN JETL_R_PERMISSION C ON B.PERMISSION_ID = C.PERMISSION_ID " + 
					"WHERE A.PROFILE_ID = ? " + 
					"ORDER BY B.PERMISSION_ID";
				
				// The link query nests inside the row loop, on the same connection while the outer
				// result set is open.
				PreparedStatement pstmt2 = connSQL.prepareStatement(strSQL);
				pstmt2.setInt(1, rsConexao.getInt("PROFILE_ID"));
				
				ResultSet rsConexao2 = pstmt2.executeQuery();
				
				while (rsConexao2.next()) { 
					
					lstProfilePermission.add(new ProfilePermission(rsConexao2.getInt("PROFILE_ID"), 
						rsConexao2.getInt("PERMISSION_ID"), rsConexao2.getString("SHDESC"), rsConexao2.getTimestamp("CREATED_DATE"), 
						rsConexao2.getString("CREATED_BY"), rsConexao2.getTimestamp("MODIFIED_DATE"), rsConexao2.getString("MODIFIED_BY")));

				}

				rsConexao2.close();
				rsConexao2 = null;
				pstmt2.close();
				pstmt2 = null;
				
				profile.setProfilePermission(lstProfilePermission);

			}

			rsConexao.close();
			rsConexao = null;
			pstmt.close();
			pstmt = null;
			
		} catch (Exception e){
			
			logger.error("Error - " + e.toString());
			
		}

		return profile;
		
	}

	/**
	 * Works like getByID but matches on the exact PROFILE_NAME; its permission query still filters
	 * by the ID read from the matched row. Duplicate names leave the profile holding the last row
	 * read.
	 */
	public Profile getByProfileName(String strProfileName) {

		Profile profile = new Profile();
		
		try ( Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"),
			Integer.MIN_VALUE); ) {
			connSQL.setAutoCommit(false);
			
			String strSQL = "";
			strSQL = "SELECT A.PROFILE_ID, A.PROFILE_NAME, " + 
				"A.CREATED_DATE, A.CREATED_BY, A.MODIFIED_DATE, A.MODIFIED_BY, " + 
				"B.FULL_NAME CREATED_BY_FULL_NAME, C.FULL_NAME MODIFIED_BY_FULL_NAME " +
				"FROM JETL_T_PROFILE A " + 
				"LEFT OUTER JOIN JETL_T_USER B ON A.CREATED_BY = B.LOGIN " + 
				"LEFT OUTER JOIN JETL_T_USER C ON A.MODIFIED_BY = C.LOGIN " + 
				"WHERE A.PROFILE_NAME = ? ";
			
			strSQL += " ORDER BY A.PROFILE_NAME";

			PreparedStatement pstmt = connSQL.prepareStatement(strSQL);
			// Exact equality here, unlike the LIKE with % wildcards in getByFilterJSON.
			pstmt.setString(1, strProfileName);
			
			ResultSet rsConexao = pstmt.executeQuery();

			while (rsConexao.next()) { 
			
				profile.setProfileName(rsConexao.getString("PROFILE_NAME"));
				profile.setProfileID(rsConexao.getInt("PROFILE_ID"));
				profile.setCreatedDate(rsConexao.getTimestamp("CREATED_DATE"));
				profile.setCreatedBy(rsConexao.getString("CREATED_BY"));
				profile.setModifiedByFullName(rsConexao.getString("CREATED_BY_FULL_NAME") == null ? rsConexao.getString("CREATED_BY") : rsConexao.getString("CREATED_BY_FULL_NAME"));
				profile.setModifiedDate(rsConexao.getTimestamp("MODIFIED_DATE"));
				profile.setModifiedBy(rsConexao.getString("MODIFIED_BY"));
				profile.setModifiedByFullName(rsConexao.getString("MODIFIED_BY_FULL_NAME") == null ? rsConexao.getString("MODIFIED_BY") : rsConexao.getString("MODIFIED_BY_FULL_NAME"));
				
				ArrayList<ProfilePermission> lstProfilePermission = new ArrayList<ProfilePermission>();
				strSQL = "SELECT B.PROFILE_ID, B.PERMISSION_ID, C.SHDESC, " +
					"B.CREATED_DATE, B.CREATED_BY, B.MODIFIED_DATE, B.MODIFIED_BY " +
					"FROM JETL_T_PROFILE A " +
					"INNER JOIN JETL_L_PERMISSION_PROFILE B ON A.PROFILE_ID = B.PROFILE_ID " +
					"INNER JOIN JETL_R_PERMISSION C ON B.PERMISSION_ID = C.PERMISSION_ID " + 
					"WHERE A.PROFILE_ID = ? " + 
					"ORDER BY B.PERMISSION_ID";

				PreparedStatement pstmt2 = connSQL.prepareStatement(strSQL);
				pstmt2.setInt(1, rsConexao.getInt("PROFILE_ID"));
				
				ResultSet rsConexao2 = pstmt2.executeQuery();
				
				while (rsConexao2.next()) { 
					
					lstProfilePermission.add(new ProfilePermission(rsConexao2.getInt("PROFILE_ID"), 
						rsConexao2.getInt("PERMISSION_ID"), rsConexao2.getString("SHDESC"), rsConexao2.getTimestamp("CREATED_DATE"), 
						rsConexao2.getString("CREATED_BY"), rsConexao2.getTimestamp("MODIFIED_DATE"), rsConexao2.getString("MODIFIED_BY")));

				}

				rsConexao2.close();
				rsConexao2 = null;
				pstmt2.close();
				pstmt2 = null;
				
				profile.setProfilePermission(lstProfilePermission);

			}

			rsConexao.close();
			rsConexao = null;
			pstmt.close();
			pstmt = null;
			
		} catch (Exception e){
			
			logger.error("Error - " + e.toString());
			
		}

		return profile;
		
	}
	
	/**
	 * Builds a Profile from a parsed JSON object and hands it to save(Profile). profileID,
	 * profileName, modifiedBy and profilePermission must all be present: a missing key makes
	 * toString or size throw before any database work, and this overload has no catch. A profileID
	 * of "0" selects the insert path.
	 */
	public Profile save(LinkedHashMap<?, ?> mapJsonObj) {

		profile = new Profile();
		
		profile.setProfileID(Integer.parseInt(mapJsonObj.get("profileID").toString()));
		profile.setProfileName(mapJsonObj.get("profileName").toString());
		// save(Profile) writes strUserName into the MODIFIED_BY columns, so this value only
		// travels on the returned object.
		profile.setModifiedBy(mapJsonObj.get("modifiedBy").toString());
		
		ArrayList<ProfilePermission> lstProfilePermission = new ArrayList<ProfilePermission>();

		JSONArray  arrProfilePermissionTmp = (JSONArray) mapJsonObj.get("profilePermission");
		for (int s = 0; s < arrProfilePermissionTmp.size(); s ++) {
			
			// Each element must be a map whose "profilePermissionID" value parses as an int; only
			// the permission ID is kept, because save takes the profile ID from the parent
			// profile.
			LinkedHashMap<?, ?> objProfilePermission = (LinkedHashMap<?, ?>) arrProfilePermissionTmp.get(s);

			ProfilePermission profilePermissionTmp = new ProfilePermission();
			profilePermissionTmp.setPermissionID(Integer.parseInt(objProfilePermission.get("profilePermissionID").toString()));
			
			lstProfilePermission.add(profilePermissionTmp);
			
		}
		
		profile.setProfilePermission(lstProfilePermission);
		
    	profile = save(profile);
		
		return profile;
		
	}
	
	/**
	 * Deletes one profile or a batch and returns a JSON array of the Profile objects handled. Each
	 * ID is archived by saveHistory and then removed from JETL_T_PROFILE in its own transaction,
	 * so a failure stops the loop with earlier deletions already committed. For IDs [4, 9, 12]
	 * failing at 9, the result holds 4 and then 9 carrying the error message, and 12 is untouched.
	 */
	public String delete(LinkedHashMap mapJsonObj) {

		ArrayList<Profile> lstProfileResult = new ArrayList<Profile>();
		
		ArrayList<Integer> arrProfileID = new ArrayList<Integer>();
		if (mapJsonObj.containsKey("arrProfileID")) {
			
			JSONArray jsonArrayTmp = (JSONArray) mapJsonObj.get("arrProfileID");
			for (int i = 0; i < jsonArrayTmp.size(); i ++) {
				
				// Batch elements are cast to Long, the type json-simple produces for integer
				// literals; any other element type throws ClassCastException outside the try,
				// which reaches the caller.
				arrProfileID.add(((Long)jsonArrayTmp.get(i)).intValue());
				
			}
			
		} else { 
			
			// Without arrProfileID a single profileID is required; a missing key throws here,
			// outside the try.
			arrProfileID.add(Integer.parseInt(mapJsonObj.get("profileID").toString()));			
			
		}
		
		try ( Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"),
			Integer.MIN_VALUE); ) {
			
			PreparedStatement pstmt;
			
			for (int profileCount = 0; profileCount < arrProfileID.size(); profileCount ++) {
				
				// Setting the shared profile field is what tells saveHistory which profile to
				// archive.
				profile = new Profile();
				profile.setProfileID(arrProfileID.get(profileCount));

				connSQL.setAutoCommit(false);
				
				// The snapshot must come before the DELETE, since it copies the rows about to be
				// removed; this method issues no delete on JETL_L_PERMISSION_PROFILE.
				saveHistory(connSQL);
				
				strCommand = "DELETE FROM JETL_T_PROFILE WHERE PROFILE_ID = ?";
				logger.debug(JiangUtilsV2.messageFormat("13.4", strCommand));
				pstmt = connSQL.prepareStatement(strCommand);
				pstmt.setInt(1, profile.getProfileID());
				startTime = System.currentTimeMillis();
				pstmt.execute();
				endTime = System.currentTimeMillis();
				elapsed = endTime - startTime;
				logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));
				pstmt.close();
				
				logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));
				startTime = System.currentTimeMillis();
				// Commit per profile: each ID's snapshot and delete become durable before the next
				// ID starts.
				connSQL.commit();
				endTime = System.currentTimeMillis();
				elapsed = endTime - startTime;
				logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));
				pstmt.close();
				logger.debug(JiangUtilsV2.messageFormat("13.6"));
				
				lstProfileResult.add(profile);
				
			}

			if (connSQL != null && !connSQL.isClosed()) {
				connSQL.close();
			}
			
		} catch(Exception e){
			
			logger.error("Error - " + e.toString());
			// The field is null only when no save or delete ran on this instance before a failure
			// that hits ahead of the loop.
			if (profile == null) {
				profile = new Profile();
			}
			profile.setMessage(e.toString());
			lstProfileResult.add(profile);
			
		}
		
		String strReturn = gson.toJson(lstProfileResult);
		
		return strReturn;
		
	}

	/**
	 * Lists the archived snapshots of one profile, newest first, as JSON, keeping at most maxRows
	 * of them. Each row is the profile as it stood just before an update or delete, with
	 * MODIFIED_DATE and MODIFIED_BY set by saveHistory to the snapshot time and the acting user.
	 * Both profileID and maxRows are required; a missing one is caught here and yields an empty
	 * array.
	 */
	public String getModificationHistoryJSON(LinkedHashMap mapJsonObj) {

		LinkedList<ProfileModificationHistory> lstProfileHistoryModification = new LinkedList<ProfileModificationHistory>();
		
		try ( Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"),
			Integer.MIN_VALUE); ) {
			
			connSQL.setAutoCommit(false);

			String strSQL = "SELECT A.PROFILE_ID ID, A.PROFILE_NAME NAME," + 
				"A.CREATED_DATE, A.CREATED_BY, A.MODIFIED_DATE, A.MODIFIED_BY, " +
				"B.FULL_NAME CREATED_BY_FULL_NAME, C.FULL_NAME MODIFIED_BY_FULL_NAME " +
				"FROM JETL_H_PROFILE A " + 
				"LEFT OUTER JOIN JETL_T_USER B ON A.CREATED_BY = B.LOGIN " + 
				"LEFT OUTER JOIN JETL_T_USER C ON A.MODIFIED_BY = C.LOGIN " + 
				"WHERE A.PROFILE_ID = ? ORDER BY A.MODIFIED_DATE DESC";
			
			PreparedStatement pstmt = connSQL.prepareStatement(strSQL);

			int countParameters = 1;		
			pstmt.setString(countParameters, mapJsonObj.get("profileID").toString());

			int maxRows = Integer.parseInt(mapJsonObj.get("maxRows").toString());
			
			ResultSet rsConexao = pstmt.executeQuery();
			
			// The cap is applied while reading, not in SQL: maxRows 5 against 8 history rows
			// returns the 5 newest, and a maxRows of 0 or less returns none.
			while (rsConexao.next() && lstProfileHistoryModification.size() < maxRows) { 
				
				ProfileModificationHistory profileModificationHistory = new ProfileModificationHistory();
				profileModificationHistory.setProfileID(rsConexao.getInt("ID"));
				profileModificationHistory.setProfileName(rsConexao.getString("NAME"));
				profileModificationHistory.setCreatedDate(rsConexao.getTimestamp("CREATED_DATE"));
				profileModificationHistory.setCreatedBy(rsConexao.getString("CREATED_BY"));
				profileModificationHistory.setCreatedByFullName(rsConexao.getString("CREATED_BY_FULL_NAME") != null ? rsConexao.getString("CREATED_BY_FULL_NAME") : rsConexao.getString("CREATED_BY"));
				profileModificationHistory.setModifiedDate(rsConexao.getTimestamp("MODIFIED_DATE"));
				profileModificationHistory.setModifiedBy(rsConexao.getString("MODIFIED_BY"));
				profileModificationHistory.setModifiedByFullName(rsConexao.getString("MODIFIED_BY_FULL_NAME") != null ? rsConexao.getString("MODIFIED_BY_FULL_NAME") : rsConexao.getString("MODIFIED_BY"));
				
				lstProfileHistoryModification.add(profileModificationHistory);
				
			}

			rsConexao.close();
			rsConexao = null;
			pstmt.close();
			pstmt = null;
			
		} catch (Exception e){
			
			logger.error("Error - " + e.toString());
			
		}
		
		// After a failure the array holds the snapshots read before it.
		String strReturn = gson.toJson(lstProfileHistoryModification);
		
		return strReturn;
		
	}
	
}
