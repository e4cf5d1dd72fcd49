/*
 * Stores, changes, deletes and reads the rows of table JETL_T_GIT over JDBC, and hands results
 * back as Git objects or as JSON text made by Gson. Each public method opens its own connection
 * through jUtils and turns off autocommit. Save and delete first call saveHistory, which copies
 * the row into JETL_H_GIT in the same transaction, so that copy and the change succeed or roll
 * back together. The fields git, strCommand and the timing fields are shared and overwritten by
 * every call, so one instance should not serve parallel calls. Apart from saveHistory and
 * save(LinkedHashMap), each method catches its exceptions and logs them.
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
import java.util.LinkedHashMap;
import java.util.LinkedList;

import org.json.simple.JSONArray;

public class GitDAO {
	/**
	 * Connection settings; the code reads the keys "homeDir", "jetl-core-hostname" and "porta"
	 * from it, so it must not be null when the constructor runs.
	 */
	HashMap<String, String> mapConnection = null;
	/**
	 * Login written into CREATED_BY and MODIFIED_BY by every write; the constructor replaces this
	 * default.
	 */
	String strUserName				= "JETL";
	String strHomeDir				= "";
	Logger logger 					= new Logger();
	/**
	 * Last SQL text built; each method overwrites it before logging and preparing it.
	 */
	String strCommand				= null;
	/**
	 * Used only to time one statement for the duration log; each method sets the start and end
	 * again.
	 */
	long startTime;
    long endTime;
    long elapsed;
	/**
	 * Record being saved or deleted; saveHistory reads its id, so this must be set before
	 * saveHistory runs.
	 */
	Git git;
	JiangUtils jUtils;
	String strMessage	= "";
	/**
	 * Timestamps go into the JSON with milliseconds and an ISO 8601 zone offset.
	 */
	Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX").create();
	
	/**
	 * The constructor overwrites both values from the settings map, so they become null when those
	 * keys are absent.
	 */
	String strServidor 	= "localhost";
	String strPort 		= "4444";
	
	int intBlnJobDetail = 0;
	
	/**
	 * Row cap for filter queries, used both in the LIMIT clause and in the read loop.
	 */
	int maxRecords		= 100;
    
	public GitDAO(HashMap<String, String> mapConnectionAux, String strUserNameAux){
		this.mapConnection 	= mapConnectionAux;
		this.strUserName 	= strUserNameAux;
		// Built once and reused; each method gets a fresh connection from it.
		this.jUtils			= new JiangUtils(mapConnection, strUserName, true, mapConnection.get("homeDir"), false);
		
		strServidor 		= mapConnection.get("jetl-core-hostname");
		strPort 			= mapConnection.get("porta");
	}
	
	/**
	 * Inserts when gitID is 0, otherwise updates the existing row after copying it to history.
	 * Returns the same object, carrying the new id after an insert or the exception text in its
	 * message after a failure.
	 */
	public Git save(Git _git){
		git	= _git;
		
		// try-with-resources closes the connection even when a statement throws.
		try(Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE)){ 
			logger.debug(JiangUtilsV2.messageFormat("13.1"));

			PreparedStatement pstmt = null;
			
			if (git.getGitID() == 0) {
				strCommand = "INSERT INTO JETL_T_GIT (GIT_NAME, GIT_TYPE_ID, CONNECTION_ID, BRANCH_NAME, TEMPORARY_FOLDER, SEARCH_COMMIT_TITLE, DESTINY_FOLDER, CREATED_DATE, CREATED_BY, MODIFIED_DATE, MODIFIED_BY) " + 
							 "VALUES ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
				logger.debug(JiangUtilsV2.messageFormat("13.4", strCommand));
				
				// Autocommit off so that the commit further down finishes the insert.
				connSQL.setAutoCommit(false);
			    startTime 			= System.currentTimeMillis();
			    // Passing the column name asks the driver to return the generated GIT_ID value.
			    pstmt				= connSQL.prepareStatement(strCommand, new String[]{"GIT_ID"});
			    pstmt.setString(1, git.getGitName());
			    pstmt.setInt(2, git.getGitTypeID());
			    pstmt.setInt(3, git.getConnectionID());
			    pstmt.setString(4, git.getBranchName());
			    pstmt.setString(5, git.getTemporaryFolder());
			    pstmt.setString(6, git.getSearchCommitTitle());
			    pstmt.setString(7, git.getDestinyFolder());
			    // Created and modified times come from two separate clock reads, so they can
			    // differ by a millisecond.
			    pstmt.setTimestamp(8, new Timestamp(System.currentTimeMillis()));
			    pstmt.setString(9, strUserName);
			    pstmt.setTimestamp(10, new Timestamp(System.currentTimeMillis()));
			    pstmt.setString(11, strUserName); 
			    pstmt.execute(); 
			    
			    ResultSet rs = pstmt.getGeneratedKeys(); 
			    rs.next(); 
			    // The generated key is written back into the object, so the caller sees the new
			    // id.
			    git.setGitID(rs.getInt(1));
			    rs.close();
			    rs = null;
				
			}else {
				connSQL.setAutoCommit(false);
				// History is written first, so JETL_H_GIT gets the values from before the update;
				// the rollback below also undoes that history insert, because both share one
				// transaction.
				try {
				saveHistory(connSQL);
				
				// CREATED_DATE and CREATED_BY are left out, so an update keeps the original
				// creator and time.
				strCommand = "UPDATE JETL_T_GIT SET GIT_NAME = ?, GIT_TYPE_ID = ?, CONNECTION_ID = ?, BRANCH_NAME = ?, TEMPORARY_FOLDER = ?, SEARCH_COMMIT_TITLE = ?, DESTINY_FOLDER = ?, MODIFIED_DATE = ?, MODIFIED_BY = ? " + 
						 	 "WHERE GIT_ID = ?";
				logger.debug(JiangUtilsV2.messageFormat("13.4", strCommand));
				
				connSQL.setAutoCommit(false);
			    startTime 			= System.currentTimeMillis();
			    pstmt				= connSQL.prepareStatement(strCommand);
			    pstmt.setString(1, git.getGitName());
			    pstmt.setInt(2, git.getGitTypeID());
			    pstmt.setInt(3, git.getConnectionID());
			    pstmt.setString(4, git.getBranchName());
			    pstmt.setString(5, git.getTemporaryFolder());
			    pstmt.setString(6, git.getSearchCommitTitle());
			    pstmt.setString(7, git.getDestinyFolder());
			    pstmt.setTimestamp(8, new Timestamp(System.currentTimeMillis()));
			    pstmt.setString(9, strUserName);
			    pstmt.setInt(10, git.getGitID());
			    
			    pstmt.execute();    
				} catch (Exception exUpdate) {
					connSQL.rollback();
					throw exUpdate;
				}
			}
			
			// One commit serves both branches.
			connSQL.commit();
		    
			endTime   			= System.currentTimeMillis();
		    // Measured from the startTime set just before the statement was prepared, so it covers
		    // preparing, binding and running it.
		    elapsed 			= endTime - startTime;
		    logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));
		    pstmt.close();
		    
		    connSQL.close();
		    logger.debug(JiangUtilsV2.messageFormat("13.6"));

		}catch (Exception ex) {
			logger.error(JiangUtilsV2.messageFormat("1.32", ex.toString()));
			// Failure goes into the returned object's message instead of being thrown.
			git.setMessage(ex.toString());
		}
		
		return git;
	}
	
	/**
	 * Copies the current JETL_T_GIT row for git.getGitID() into JETL_H_GIT, keeping the created
	 * columns and stamping now and strUserName as modified. It runs on the caller's connection and
	 * does not commit, so the caller's commit or rollback decides the result. If no row matches,
	 * nothing is inserted, and exceptions reach the caller.
	 */
	public void saveHistory(Connection connSQL)throws Exception{
		strCommand = "INSERT INTO JETL_H_GIT (GIT_ID, GIT_NAME, GIT_TYPE_ID, CONNECTION_ID, BRANCH_NAME, TEMPORARY_FOLDER, SEARCH_COMMIT_TITLE, DESTINY_FOLDER, CREATED_DATE, CREATED_BY, MODIFIED_DATE, MODIFIED_BY) " + 
					 "SELECT GIT_ID, GIT_NAME, GIT_TYPE_ID, CONNECTION_ID, BRANCH_NAME, TEMPORARY_FOLDER, SEARCH_COMMIT_TITLE, DESTINY_FOLDER, CREATED_DATE, CREATED_BY, ?, ?" +
					 " FROM JETL_T_GIT WHERE GIT_ID = ?";
		logger.debug(JiangUtilsV2.messageFormat("13.4", strCommand));
			    
		PreparedStatement pstmt = connSQL.prepareStatement(strCommand);	
		pstmt.setTimestamp(1, new Timestamp(System.currentTimeMillis()));
		pstmt.setString(2, strUserName);
		pstmt.setInt(3, git.getGitID());

	    startTime 			= System.currentTimeMillis();
	    pstmt.execute();

	    endTime   			= System.currentTimeMillis();
	    elapsed 			= endTime - startTime;
	    logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));
	    pstmt.close();

	}

	
	/**
	 * Returns every row as a JSON array sorted by name. On an error it returns the rows read so
	 * far, or "[]" when there are none.
	 */
	public String getAllJSON(){
		LinkedList<Git> lstGit = new LinkedList<Git>();
		
		try(Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE)){ 
			connSQL.setAutoCommit(false);
		    Statement stmt = connSQL.createStatement();
		    
		    String strSQL = "SELECT A.GIT_ID, A.GIT_NAME, A.BRANCH_NAME, A.TEMPORARY_FOLDER, A.SEARCH_COMMIT_TITLE, A.DESTINY_FOLDER, A.CONNECTION_ID, D.CONNECTION_NAME, A.GIT_TYPE_ID, E.SHDESC GIT_TYPE, A.CREATED_DATE, " + 
								    "A.CREATED_BY, A.MODIFIED_DATE, A.MODIFIED_BY, B.FULL_NAME CREATED_BY_FULL_NAME, C.FULL_NAME MODIFIED_BY_FULL_NAME, " + 
								    "CASE WHEN F.OBJECT_ID IS NOT NULL THEN 'Y' ELSE 'N' END FLG_LOCKED " +
							 "FROM JETL_T_GIT A " + 
							 "LEFT OUTER JOIN JETL_T_USER B ON A.CREATED_BY = B.LOGIN " + 
							 "LEFT OUTER JOIN JETL_T_USER C ON A.MODIFIED_BY = C.LOGIN " +
							 "LEFT OUTER JOIN JETL_T_CONNECTION D ON A.CONNECTION_ID = D.CONNECTION_ID " +
							 "LEFT OUTER JOIN JETL_R_GIT_TYPE E ON A.GIT_TYPE_ID = E.GIT_TYPE_ID " + 
							 "LEFT OUTER JOIN JETL_T_OBJECT_LOCK F ON A.GIT_ID = F.OBJECT_ID AND F.OBJECT_TYPE_ID = (SELECT G.OBJECT_TYPE_ID FROM JETL_R_OBJECT_TYPE G WHERE G.SHDESC = 'GIT') " + 
							 "WHERE 1=1 " +
							 "ORDER BY A.GIT_NAME";
		    ResultSet rsConexao = stmt.executeQuery(strSQL);
			while (rsConexao.next()){
				Git git = new Git();
				git.setGitID(rsConexao.getInt("GIT_ID"));
				git.setGitName(rsConexao.getString("GIT_NAME"));
				git.setGitTypeID(rsConexao.getInt("GIT_TYPE_ID"));
				git.setGitType(rsConexao.getString("GIT_TYPE"));
				git.setConnectionID(rsConexao.getInt("CONNECTION_ID"));
				git.setConnectionName(rsConexao.getString("CONNECTION_NAME"));
				// Null text columns become empty strings, so the JSON holds "" rather than null.
				git.setBranchName(rsConexao.getString("BRANCH_NAME") == null ? "" : rsConexao.getString("BRANCH_NAME"));
				git.setTemporaryFolder(rsConexao.getString("TEMPORARY_FOLDER") == null ? "" : rsConexao.getString("TEMPORARY_FOLDER"));
				git.setSearchCommitTitle(rsConexao.getString("SEARCH_COMMIT_TITLE") == null ? "" : rsConexao.getString("SEARCH_COMMIT_TITLE"));
				git.setDestinyFolder(rsConexao.getString("DESTINY_FOLDER") == null ? "" : rsConexao.getString("DESTINY_FOLDER"));
				git.setCreatedDate(rsConexao.getTimestamp("CREATED_DATE"));
				git.setCreatedBy(rsConexao.getString("CREATED_BY"));
				// Shows the login when the user's full name is null or empty.
				git.setCreatedByFullName(rsConexao.getString("CREATED_BY_FULL_NAME") != null && !rsConexao.getString("CREATED_BY_FULL_NAME").equals("") ? rsConexao.getString("CREATED_BY_FULL_NAME") : rsConexao.getString("CREATED_BY"));
				git.setModifiedDate(rsConexao.getTimestamp("MODIFIED_DATE"));
				git.setModifiedBy(rsConexao.getString("MODIFIED_BY"));
				git.setModifiedByFullName(rsConexao.getString("MODIFIED_BY_FULL_NAME") != null && !rsConexao.getString("MODIFIED_BY_FULL_NAME").equals("") ? rsConexao.getString("MODIFIED_BY_FULL_NAME") : rsConexao.getString("MODIFIED_BY"));
				git.setFlgLocked(rsConexao.getString("FLG_LOCKED") == null ? "N" : rsConexao.getString("FLG_LOCKED"));
				
				lstGit.add(git);
		    }

			rsConexao.close();
			rsConexao = null;
			stmt.close();
		    stmt = null;
	    
		}catch (Exception ex) {
			logger.error("Error - " + ex.toString());
		}
		
		String strReturn = gson.toJson(lstGit);
		
		return strReturn;	
	}
	
	/**
	 * Builds a filtered query from the map. The keys gitID, gitName, gitBranch, gitTypeID and
	 * modifiedDate each add an AND condition when their value is neither null nor "", and other
	 * keys add none. The query has no ORDER BY, and with jobLinked equal to "S" it also attaches
	 * the linked jobs to each row.
	 */
	public String getByFilterJSON(LinkedHashMap mapJsonObj){		
		LinkedList<Git> lstGit = new LinkedList<Git>();
		
		try(Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE)){
			connSQL.setAutoCommit(false);
		    String strSQL = "";
		    
		    // A non-empty modifiedDate switches the source to the history table JETL_H_GIT, so
		    // that filter picks a stored version, not the current row.
		    if(!(mapJsonObj.get("modifiedDate") == null) && !mapJsonObj.get("modifiedDate").toString().equals("")){
			    strSQL
			    = "SELECT A.GIT_ID, A.GIT_NAME, A.BRANCH_NAME, A.TEMPORARY_FOLDER, A.SEARCH_COMMIT_TITLE, A.DESTINY_FOLDER, A.CONNECTION_ID, D.CONNECTION_NAME, A.GIT_TYPE_ID, E.SHDESC GIT_TYPE, A.CREATED_DATE, " + 
				    "A.CREATED_BY, A.MODIFIED_DATE, A.MODIFIED_BY, B.FULL_NAME CREATED_BY_FULL_NAME, C.FULL_NAME MODIFIED_BY_FULL_NAME, " + 
				    "CASE WHEN F.OBJECT_ID IS NOT NULL THEN 'Y' ELSE 'N' END FLG_LOCKED " +
		    	 "FROM JETL_H_GIT A " + 
				 "LEFT OUTER JOIN JETL_T_USER B ON A.CREATED_BY = B.LOGIN " + 
				 "LEFT OUTER JOIN JETL_T_USER C ON A.MODIFIED_BY = C.LOGIN " +
				 "LEFT OUTER JOIN JETL_T_CONNECTION D ON A.CONNECTION_ID = D.CONNECTION_ID " +
				 "LEFT OUTER JOIN JETL_R_GIT_TYPE E ON A.GIT_TYPE_ID = E.GIT_TYPE_ID " + 
				 "LEFT OUTER JOIN JETL_T_OBJECT_LOCK F ON A.GIT_ID = F.OBJECT_ID AND F.OBJECT_TYPE_ID = (SELECT G.OBJECT_TYPE_ID FROM JETL_R_OBJECT_TYPE G WHERE G.SHDESC = 'GIT') " + 
				 "WHERE 1=1 ";
			    	
		    }else {
			    strSQL
				= "SELECT A.GIT_ID, A.GIT_NAME, A.BRANCH_NAME, A.TEMPORARY_FOLDER, A.SEARCH_COMMIT_TITLE, A.DESTINY_FOLDER, A.CONNECTION_ID, D.CONNECTION_NAME, A.GIT_TYPE_ID, E.SHDESC GIT_TYPE, A.CREATED_DATE, " + 
				    "A.CREATED_BY, A.MODIFIED_DATE, A.MODIFIED_BY, B.FULL_NAME CREATED_BY_FULL_NAME, C.FULL_NAME MODIFIED_BY_FULL_NAME, " + 
				    "CASE WHEN F.OBJECT_ID IS NOT NULL THEN 'Y' ELSE 'N' END FLG_LOCKED " +
				 "FROM JETL_T_GIT A " + 
				 "LEFT OUTER JOIN JETL_T_USER B ON A.CREATED_BY = B.LOGIN " + 
				 "LEFT OUTER JOIN JETL_T_USER C ON A.MODIFIED_BY = C.LOGIN " +
				 "LEFT OUTER JOIN JETL_T_CONNECTION D ON A.CONNECTION_ID = D.CONNECTION_ID " +
				 "LEFT OUTER JOIN JETL_R_GIT_TYPE E ON A.GIT_TYPE_ID = E.GIT_TYPE_ID " + 
				 "LEFT OUTER JOIN JETL_T_OBJECT_LOCK F ON A.GIT_ID = F.OBJECT_ID AND F.OBJECT_TYPE_ID = (SELECT G.OBJECT_TYPE_ID FROM JETL_R_OBJECT_TYPE G WHERE G.SHDESC = 'GIT') " + 
				 "WHERE 1=1 ";
		    }
		    
	    	// First pass adds the placeholders, and the second pass below binds values. Both walk
	    	// the same unchanged map with identical conditions, so placeholder n gets value n; if
	    	// the two loops differ, the bindings shift.
	    	for (Object strKeyJson : mapJsonObj.keySet()) { 
	    		if(!(mapJsonObj.get(strKeyJson) == null) && !mapJsonObj.get(strKeyJson).toString().equals("")){
		    		if(strKeyJson.toString().equals("gitID")){
		    			strSQL += " AND A.GIT_ID = ?";
		    		}else if(strKeyJson.toString().equals("gitName")){
		    			strSQL += " AND A.GIT_NAME LIKE ?";
		    		}else if(strKeyJson.toString().equals("gitBranch")){
		    			strSQL += " AND A.BRANCH_NAME LIKE ?";
		    		}else if(strKeyJson.toString().equals("gitTypeID")){
		    			strSQL += " AND A.GIT_TYPE_ID = ?";
		    		}else if(strKeyJson.toString().equals("modifiedDate")){
		    			strSQL += " AND A.MODIFIED_DATE = ?";
		    		}
	    		}
		    }
	    	
	    	// The cap goes into the SQL as a LIMIT clause, e.g. " LIMIT 100" with the default.
	    	strSQL += " LIMIT " + maxRecords;
	
		    PreparedStatement pstmt = connSQL.prepareStatement(strSQL);
			int countParameters = 1;
	    	for (Object strKeyJson : mapJsonObj.keySet()) { 
	    		if(!(mapJsonObj.get(strKeyJson) == null) && !mapJsonObj.get(strKeyJson).toString().equals("")){
					if(strKeyJson.toString().equals("gitID")){
						// A non-numeric id makes parseInt throw; the outer catch logs it and the
						// method returns "[]".
						pstmt.setInt(countParameters++, Integer.parseInt(mapJsonObj.get(strKeyJson).toString()));
					}else if(strKeyJson.toString().equals("gitName")){
						// Wraps the text for a contains match, e.g. "core" becomes "%core%".
						pstmt.setString(countParameters++, "%" + mapJsonObj.get(strKeyJson).toString() + "%");
					}else if(strKeyJson.toString().equals("gitBranch")){
						pstmt.setString(countParameters++, "%" + mapJsonObj.get(strKeyJson).toString() + "%");
					}else if(strKeyJson.toString().equals("gitTypeID")){
						pstmt.setInt(countParameters++, Integer.parseInt(mapJsonObj.get(strKeyJson).toString()));
					}else if(strKeyJson.toString().equals("modifiedDate")){
						// Expects the text in the form "yyyy-MM-dd HH:mm:ss"; another format
						// throws a ParseException, which the outer catch handles.
						pstmt.setTimestamp(countParameters++, new Timestamp(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(mapJsonObj.get(strKeyJson).toString()).getTime()));
						
					}
	    		}
		    }
				
	    	ResultSet rsConexao = pstmt.executeQuery();
	    	
	    	int countRecords = 0;
			while (rsConexao.next()){
				Git git = new Git();
				git.setGitID(rsConexao.getInt("GIT_ID"));
				git.setGitName(rsConexao.getString("GIT_NAME"));
				git.setGitTypeID(rsConexao.getInt("GIT_TYPE_ID"));
				git.setGitType(rsConexao.getString("GIT_TYPE"));
				git.setConnectionID(rsConexao.getInt("CONNECTION_ID"));
				git.setConnectionName(rsConexao.getString("CONNECTION_NAME"));
				git.setBranchName(rsConexao.getString("BRANCH_NAME") == null ? "" : rsConexao.getString("BRANCH_NAME"));
				git.setTemporaryFolder(rsConexao.getString("TEMPORARY_FOLDER") == null ? "" : rsConexao.getString("TEMPORARY_FOLDER"));
				git.setSearchCommitTitle(rsConexao.getString("SEARCH_COMMIT_TITLE") == null ? "" : rsConexao.getString("SEARCH_COMMIT_TITLE"));
				git.setDestinyFolder(rsConexao.getString("DESTINY_FOLDER") == null ? "" : rsConexao.getString("DESTINY_FOLDER"));
				git.setCreatedDate(rsConexao.getTimestamp("CREATED_DATE"));
				git.setCreatedBy(rsConexao.getString("CREATED_BY"));
				git.setCreatedByFullName(rsConexao.getString("CREATED_BY_FULL_NAME") != null && !rsConexao.getString("CREATED_BY_FULL_NAME").equals("") ? rsConexao.getString("CREATED_BY_FULL_NAME") : rsConexao.getString("CREATED_BY"));
				git.setModifiedDate(rsConexao.getTimestamp("MODIFIED_DATE"));
				git.setModifiedBy(rsConexao.getString("MODIFIED_BY"));
				git.setModifiedByFullName(rsConexao.getString("MODIFIED_BY_FULL_NAME") != null && !rsConexao.getString("MODIFIED_BY_FULL_NAME").equals("") ? rsConexao.getString("MODIFIED_BY_FULL_NAME") : rsConexao.getString("MODIFIED_BY"));
				git.setFlgLocked(rsConexao.getString("FLG_LOCKED") == null ? "N" : rsConexao.getString("FLG_LOCKED"));

		    	// Runs one JobDAO query per returned row when jobLinked is "S".
		    	if (!(mapJsonObj.get("jobLinked") == null) && !mapJsonObj.get("jobLinked").toString().equals("") && mapJsonObj.get("jobLinked").toString().equals("S")){
					JobDAO jobDAO = new JobDAO(mapConnection, strUserName);

					// Writes jobTypeName and jobCommand into the caller's map, so the caller sees
					// them afterwards, holding the last row's id. The binding loops are finished
					// by then, so this query is unaffected.
					mapJsonObj.put("jobTypeName", "GIT");
					mapJsonObj.put("jobCommand", git.getGitID());
					
					git.setJobLinked(jobDAO.getByFilter(mapJsonObj));
				}
				
				lstGit.add(git);
				
				countRecords++;
				
				if(countRecords > maxRecords) {
					break;
				}
		    }

			rsConexao.close();
			rsConexao = null;
			pstmt.close();
			pstmt = null;
	    
		}catch (Exception ex) {
			logger.error("Error - " + ex.toString());
		}
		
		String strReturn = gson.toJson(lstGit);
		
		return strReturn;	
	}
	
	/**
	 * Builds a Git from JSON values and saves it. gitID, gitName, gitTypeID and modifiedBy must be
	 * present, because toString on a missing value throws a NullPointerException, which is not
	 * caught here. MODIFIED_BY in the database still comes from strUserName.
	 */
	public Git save(LinkedHashMap<?, ?> mapJsonObj){
		git	= new Git();
	    git.setGitID(Integer.parseInt(mapJsonObj.get("gitID").toString()));
	    git.setGitName(mapJsonObj.get("gitName").toString());
	    git.setGitTypeID(Integer.parseInt(mapJsonObj.get("gitTypeID").toString()));
	    // A missing or empty gitConnectionID is stored as 0.
	    git.setConnectionID(Integer.parseInt(mapJsonObj.get("gitConnectionID") == null || mapJsonObj.get("gitConnectionID").toString().equals("") ? "0" : mapJsonObj.get("gitConnectionID").toString()));
	    git.setBranchName(mapJsonObj.get("gitBranchName") == null ? "" : mapJsonObj.get("gitBranchName").toString());
	    git.setTemporaryFolder(mapJsonObj.get("gitTemporaryFolder") == null ? "" : mapJsonObj.get("gitTemporaryFolder").toString());
	    git.setSearchCommitTitle(mapJsonObj.get("gitSearchCommitTitle") == null ? "" : mapJsonObj.get("gitSearchCommitTitle").toString());
	    git.setDestinyFolder(mapJsonObj.get("gitDestinyFolder") == null ? "" : mapJsonObj.get("gitDestinyFolder").toString());
	    git.setModifiedBy(mapJsonObj.get("modifiedBy").toString());
	    
	    git = save(git);
	    
	    return git;
	}

	/**
	 * Deletes either the ids listed in arrGitID or the single gitID. For each id it writes
	 * history, deletes and commits, so ids already done stay deleted if a later one fails. Returns
	 * a JSON array of the processed records; on a failure the record then held in the git field is
	 * added with the exception text.
	 */
	public String delete(LinkedHashMap mapJsonObj){
		ArrayList<Git> lstGitResult = new ArrayList<Git>();
		
		ArrayList<Integer> arrGitID = new ArrayList<Integer>();
		if(mapJsonObj.containsKey("arrGitID")){
			JSONArray jsonArrayTmp = (JSONArray)mapJsonObj.get("arrGitID");
			for(int i = 0; i < jsonArrayTmp.size(); i++){
				// json-simple parses whole numbers as Long, hence the unboxing cast before
				// narrowing to int; other element types throw ClassCastException.
				arrGitID.add((int)((long)jsonArrayTmp.get(i)));
			}
		}else{
			arrGitID.add(Integer.parseInt(mapJsonObj.get("gitID").toString()));
		}
		
		try(Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE)){ 
			
			for(int gitCount = 0; gitCount < arrGitID.size(); gitCount++) {
				git	= new Git();
				git.setGitID(arrGitID.get(gitCount));
	
				connSQL.setAutoCommit(false);
			    // Copying first keeps the deleted row's last values in JETL_H_GIT.
			    saveHistory(connSQL);
			    
				strCommand = "DELETE FROM JETL_T_GIT WHERE GIT_ID = ?";
				logger.debug(JiangUtilsV2.messageFormat("13.4", strCommand));
				
				PreparedStatement pstmt = connSQL.prepareStatement(strCommand);
				pstmt.setInt(1, git.getGitID());
				
				startTime	 			= System.currentTimeMillis();
			    pstmt.execute();   		
		    	endTime   				= System.currentTimeMillis();
		    	elapsed 				= endTime - startTime;
		    	logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));
		    	pstmt.close();

		    	logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));
		    	
				startTime 				= System.currentTimeMillis();
			    connSQL.commit();
		    	endTime   			 	= System.currentTimeMillis();
		    	elapsed 				= endTime - startTime;
		    	logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));
		    	pstmt.close();
		    	logger.debug(JiangUtilsV2.messageFormat("13.6"));
		
		    	lstGitResult.add(git);
			}

			// The connection would be closed by try-with-resources anyway.
			if(connSQL != null && !connSQL.isClosed()){
				connSQL.close();
			}
		    
		}catch (Exception ex) {
			logger.error("Error - " + ex.toString());
			// git can still be null when the connection fails before the first id on a new
			// instance.
			if (git == null) {
				git = new Git();
			}
			git.setMessage(ex.toString());
			lstGitResult.add(git);
		}
		
		String strReturn = gson.toJson(lstGitResult);
		
		return strReturn;
	}
	
	/**
	 * Returns the history rows of one gitID, newest first, as JSON, keeping at most maxRows
	 * entries. gitID is bound as a string, and a missing gitID or maxRows throws inside the try,
	 * which logs it and returns "[]".
	 */
	public String getModificationHistoryJSON(LinkedHashMap mapJsonObj){
		LinkedList<GitModificationHistory> lstGitHistoryModification = new LinkedList<GitModificationHistory>();
		
		try(Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE)){ 
			connSQL.setAutoCommit(false);
		    String strSQL = "SELECT A.GIT_ID ID, A.GIT_NAME NAME,A.CREATED_DATE, A.CREATED_BY, A.MODIFIED_DATE, A.MODIFIED_BY, B.FULL_NAME CREATED_BY_FULL_NAME, C.FULL_NAME MODIFIED_BY_FULL_NAME " +
						 	"FROM JETL_H_GIT A " +
						 	"LEFT OUTER JOIN JETL_T_USER B ON A.CREATED_BY = B.LOGIN " + 
							"LEFT OUTER JOIN JETL_T_USER C ON A.MODIFIED_BY = C.LOGIN " +
						 	"WHERE A.GIT_ID = ? " +
						 	"ORDER BY A.MODIFIED_DATE DESC";
		    
	    	PreparedStatement pstmt = connSQL.prepareStatement(strSQL);
			int countParameters = 1;
    		pstmt.setString(countParameters, mapJsonObj.get("gitID").toString());
    		
    		int maxRows = Integer.parseInt(mapJsonObj.get("maxRows").toString());
			
	    	ResultSet rsConexao = pstmt.executeQuery();
	    	
			// next() runs before the size check. With maxRows 3, three rows are added and the loop
			// ends after moving the cursor to a fourth row, which is never read.
			while (rsConexao.next() && lstGitHistoryModification.size() < maxRows){
				GitModificationHistory gitModificationHistory = new GitModificationHistory();
				gitModificationHistory.setGitID(rsConexao.getInt("ID"));
				gitModificationHistory.setGitName(rsConexao.getString("NAME"));
				gitModificationHistory.setCreatedDate(rsConexao.getTimestamp("CREATED_DATE"));
				gitModificationHistory.setCreatedBy(rsConexao.getString("CREATED_BY"));
				// Unlike the other queries, this falls back to the login only when the full name
				// is null, not when it is empty.
				gitModificationHistory.setCreatedByFullName(rsConexao.getString("CREATED_BY_FULL_NAME") != null ? rsConexao.getString("CREATED_BY_FULL_NAME") : rsConexao.getString("CREATED_BY"));
				gitModificationHistory.setModifiedDate(rsConexao.getTimestamp("MODIFIED_DATE"));
				gitModificationHistory.setModifiedBy(rsConexao.getString("MODIFIED_BY"));
				gitModificationHistory.setModifiedByFullName(rsConexao.getString("MODIFIED_BY_FULL_NAME") != null ? rsConexao.getString("MODIFIED_BY_FULL_NAME") : rsConexao.getString("MODIFIED_BY"));
				lstGitHistoryModification.add(gitModificationHistory);
		    }

			rsConexao.close();
			rsConexao = null;
			pstmt.close();
			pstmt = null;
	    
		}catch (Exception ex) {
			logger.error("Error - " + ex.toString());
		}
		
		String strReturn = gson.toJson(lstGitHistoryModification);
		
		return strReturn;	
	}
}
