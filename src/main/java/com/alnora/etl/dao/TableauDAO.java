/*
 * Reads and writes Tableau records in JETL_T_TABLEAU, keeps a copy of each earlier state in
 * JETL_H_TABLEAU, and returns lists as JSON strings built with Gson. Every public method opens its
 * own connection through jUtils. Before changing a row, save and delete refuse to go on when a
 * TABLEAU-type job whose COMMAND equals the record's ID is locked by another user. They then call
 * saveHistory and finally ask the core server over a socket to reload the user's menu. saveHistory
 * takes the ID from the shared tableau field, so that field must be set before it runs; the fields
 * for the current record, SQL text and timing are shared, so calls on one instance overwrite each
 * other's values.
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
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import org.json.simple.JSONArray;

public class TableauDAO {
	
	/**
	 * Connection settings; the keys read here are homeDir, jetl-core-hostname and porta, and the
	 * whole map is also passed to jUtils and to JobDAO.
	 */
	HashMap<String,String> mapConnection=null;
	/**
	 * Login written into CREATED_BY and MODIFIED_BY and compared, ignoring case, with the owner of
	 * job locks; the constructor replaces this default.
	 */
	String strUserName="JETL";	
	String strHomeDir="";
	Logger logger=new Logger();
	/**
	 * Last SQL text and timing values; each method overwrites them, and the timing taken inside
	 * saveHistory is overwritten by the caller's own timing afterwards.
	 */
	String strCommand;
	long startTime;
	long endTime;
	long elapsed;
	/**
	 * Record being saved or deleted; saveHistory reads the ID from here, and delete uses it to
	 * report the record that failed.
	 */
	Tableau tableau;	
	JiangUtils jUtils;	
	String strMessage="";
	/**
	 * Dates in the returned JSON carry milliseconds and an ISO zone offset (pattern letter X), so
	 * clients must parse that form.
	 */
	Gson gson= new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX").create();
	/**
	 * Defaults that the constructor replaces with map values; if a key is absent the value becomes
	 * null, and a null port makes reloadMenu fail inside its try and return false.
	 */
	String strServidor="localhost";
	String strPort="4444";
	/**
	 * Row cap for getByFilterJSON, used both in the SQL LIMIT clause and in the read loop.
	 */
	int maxRecords=100;
	
	/**
	 * The map must be non-null because get is called on it directly here; the user name is later
	 * lowercased, so it must be non-null too.
	 */
	public TableauDAO(HashMap<String,String> mapConnectionParam, String userNameParam) {
		this.mapConnection=mapConnectionParam;
		this.strUserName=userNameParam;
		this.jUtils=new JiangUtils(mapConnectionParam, userNameParam,true,mapConnectionParam.get("homeDir"),false);
		this.strServidor=mapConnectionParam.get("jetl-core-hostname");	
		this.strPort=mapConnectionParam.get("porta");	
	}
	
	/**
	 * Updates the row when the ID is non-zero, otherwise inserts it and copies the generated key
	 * back into the object. Failures are not thrown: the exception text becomes the object's
	 * message and the same object is returned, so callers must check that message.
	 */
	public Tableau save(Tableau tableauParam) {
		this.tableau=tableauParam;
		try (Connection connSQL=jUtils.getConnection(0,mapConnection,mapConnection.get("homeDir"),Integer.MIN_VALUE);){
			logger.debug(JiangUtilsV2.messageFormat("13.1"));
			PreparedStatement pstmt;
			if(tableau.getTableauID()!=0){
				Statement stmtJob=connSQL.createStatement();
				java.sql.ResultSet rsJob;
				try{
					// COMMAND holds the tableau ID as text; if the plain equality query throws,
					// the second query compares the column as a large object with dbms_lob.compare
					// instead.
					rsJob=stmtJob.executeQuery("SELECT JOB_ID, JOB_NAME FROM JETL_T_JOB A INNER JOIN JETL_R_JOB_TYPE B ON A.JOB_TYPE_ID = B.JOB_TYPE_ID AND B.SHDESC = 'TABLEAU' WHERE COMMAND = '" + tableau.getTableauID()+  "'");
				}catch(Exception ex){
					rsJob=stmtJob.executeQuery("SELECT JOB_ID, JOB_NAME FROM JETL_T_JOB A INNER JOIN JETL_R_JOB_TYPE B ON A.JOB_TYPE_ID = B.JOB_TYPE_ID AND B.SHDESC = 'TABLEAU' WHERE dbms_lob.compare(COMMAND, to_clob('" + tableau.getTableauID()+  "')) = 0");
				}				
				while(rsJob.next()){
					// An empty lock string, or one whose part before ||JETL|| matches this user
					// ignoring case, lets the loop continue; for example, bob||JETL||x passes for
					// user BOB, while alice||JETL||x throws a message built from alice, the job
					// name and x.
					String lockedUser=jUtils.checkObjectLockByObjectId(rsJob.getInt("JOB_ID"),true,"JOB");
					logger.debug("lockedUser: " + lockedUser);
					logger.debug("userName: " + strUserName);
					if (lockedUser.toLowerCase().equals("") || lockedUser.split("\\|\\|JETL\\|\\|")[0].toLowerCase().equals(strUserName.toLowerCase())) {
						continue;
					} else{
						throw new Exception(JiangUtilsV2.messageFormat("13.9", new String[]{JiangUtilsV2.messageFormat("13.16"),lockedUser.split("\\|\\|JETL\\|\\|")[0],rsJob.getString("JOB_NAME"),lockedUser.split("\\|\\|JETL\\|\\|",Integer.MAX_VALUE)[1]}));
					}
				}			
				rsJob.close();rsJob=null;
				stmtJob.close();stmtJob=null;
					
				// Auto-commit is off before saveHistory so that the history copy and the update
				// are committed together at the single commit below.
				connSQL.setAutoCommit(false);
				// Copies the row as it stands before the update, with MODIFIED_DATE and
				// MODIFIED_BY set to now and this user.
				saveHistory(connSQL);
				
				strCommand="UPDATE JETL_T_TABLEAU SET TABLEAU_NAME = ?, TABLEAU_TYPE_ID = ?, PROJECT_NAME = ?, OBJECT_NAME = ?, CONNECTION_ID = ?, MODIFIED_DATE = ?, MODIFIED_BY = ?, DIRECTORY = ?, FILENAME = ?, OBJECT_FILTER = ?, PARENT_PROJECT_NAME = ?, PAGE_LAYOUT = ?, PAGE_SIZE = ? WHERE TABLEAU_ID = ?";
				logger.debug(JiangUtilsV2.messageFormat("13.4",strCommand));
				connSQL.setAutoCommit(false);
				startTime=System.currentTimeMillis();
				pstmt=connSQL.prepareStatement(strCommand);
				pstmt.setString(1,tableau.getTableauName());
				pstmt.setInt(2,tableau.getTableauTypeID());
				pstmt.setString(3, tableau.getProjectName());
				pstmt.setString(4,tableau.getObjectName());
				pstmt.setInt(5,tableau.getConnectionID());
				// The modification time comes from the application clock, not from the database.
				pstmt.setTimestamp(6,new Timestamp(System.currentTimeMillis()));
				pstmt.setString(7,strUserName);
				pstmt.setString(8,tableau.getDirectory());
				pstmt.setString(9,tableau.getFilename());
				pstmt.setString(10,tableau.getObjectFilter());
				pstmt.setString(11, tableau.getParentProjectName());
				pstmt.setString(12,tableau.getPageLayout());
				pstmt.setString(13,tableau.getPageSize());
				pstmt.setInt(14,tableau.getTableauID());
				pstmt.execute();
			}else{
				strCommand="INSERT INTO JETL_T_TABLEAU (TABLEAU_NAME, TABLEAU_TYPE_ID, PROJECT_NAME, OBJECT_NAME, CONNECTION_ID, CREATED_DATE, CREATED_BY, MODIFIED_DATE, MODIFIED_BY, DIRECTORY, FILENAME, OBJECT_FILTER, PARENT_PROJECT_NAME, PAGE_LAYOUT, PAGE_SIZE) VALUES ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
				logger.debug(JiangUtilsV2.messageFormat("13.4",strCommand));
				connSQL.setAutoCommit(false);
				startTime=System.currentTimeMillis();
				// Naming TABLEAU_ID as the generated column lets getGeneratedKeys return the new
				// ID; rs.next is not checked, so an empty key set fails at getInt and ends up as
				// the record's message.
				pstmt=connSQL.prepareStatement(strCommand,new String[] { "TABLEAU_ID" });
				pstmt.setString(1,tableau.getTableauName());
				pstmt.setInt(2,tableau.getTableauTypeID());
				pstmt.setString(3, tableau.getProjectName());
				pstmt.setString(4,tableau.getObjectName());
				pstmt.setInt(5,tableau.getConnectionID());
				pstmt.setTimestamp(6,new Timestamp(System.currentTimeMillis()));
				pstmt.setString(7,strUserName);
				pstmt.setTimestamp(8,new Timestamp(System.currentTimeMillis()));
				pstmt.setString(9,strUserName);
				pstmt.setString(10,tableau.getDirectory());
				pstmt.setString(11,tableau.getFilename());
				pstmt.setString(12,tableau.getObjectFilter());
				pstmt.setString(13, tableau.getParentProjectName());
				pstmt.setString(14,tableau.getPageLayout());
				pstmt.setString(15,tableau.getPageSize());
				pstmt.execute();
				ResultSet rs=pstmt.getGeneratedKeys();
				rs.next();
				tableau.setTableauID(rs.getInt(1));
				rs.close();rs=null;
			}
			// The commit comes before the menu reload, so a failed reload leaves the saved data in
			// place; the boolean that reloadMenu returns is not used.
			connSQL.commit();
			//depois de atualizar, recarrega o menu
			reloadMenu(strUserName);
			// elapsed spans from statement preparation through the commit and the menu reload.
			endTime=System.currentTimeMillis();
			elapsed=endTime-startTime;
			logger.info(JiangUtilsV2.messageFormat("13.5",JiangUtilsV2.formatDuration(elapsed)));	
			pstmt.close();
			connSQL.close();
			logger.debug(JiangUtilsV2.messageFormat("13.6"));
		} catch (Exception ex) {
			logger.error(JiangUtilsV2.messageFormat("1.32",ex.toString()));
			tableau.setMessage(ex.toString());
		}
		return tableau;
	}
	
	/**
	 * Runs on the caller's connection and does not commit, so its insert joins the caller's
	 * transaction. The SELECT copies the current row, so it must run before the update or delete;
	 * for an ID with no row it inserts nothing.
	 */
	public void saveHistory(Connection connSQL) throws Exception {
		strCommand="INSERT INTO JETL_H_TABLEAU SELECT TABLEAU_ID, TABLEAU_NAME, TABLEAU_TYPE_ID, PROJECT_NAME, OBJECT_NAME, CONNECTION_ID, CREATED_DATE, CREATED_BY, ?, ?, DIRECTORY, FILENAME, OBJECT_FILTER, PARENT_PROJECT_NAME, PAGE_LAYOUT, PAGE_SIZE FROM JETL_T_TABLEAU WHERE TABLEAU_ID = ?";
		logger.debug(JiangUtilsV2.messageFormat("13.4",strCommand));
		PreparedStatement pstmt=connSQL.prepareStatement(strCommand);
		pstmt.setTimestamp(1,new Timestamp(System.currentTimeMillis()));
		pstmt.setString(2,strUserName);
		pstmt.setInt(3,tableau.getTableauID());
		startTime=System.currentTimeMillis();
		pstmt.execute();
		endTime=System.currentTimeMillis();
		elapsed=endTime-startTime;
		logger.info(JiangUtilsV2.messageFormat("13.5",JiangUtilsV2.formatDuration(elapsed)));
		pstmt.close();
	}
	
	/**
	 * Returns every record ordered by name. After an error the list built so far is still
	 * serialized, so the result can be partial or an empty JSON array.
	 */
	public String getAllJSON() {
		LinkedList<Tableau> lstTableau=new LinkedList<Tableau>();
		try (Connection connSQL=jUtils.getConnection(0,mapConnection,mapConnection.get("homeDir"),Integer.MIN_VALUE);){
			connSQL.setAutoCommit(false);
			Statement stmt = connSQL.createStatement();
			// FLG_LOCKED is Y when JETL_T_OBJECT_LOCK has a row for this ID under the object type
			// TABLEAU; the outer join keeps unlocked records as N.
			String strSQL="SELECT A.TABLEAU_ID, A.TABLEAU_NAME, A.TABLEAU_TYPE_ID, E.SHDESC TABLEAU_TYPE, A.PROJECT_NAME, A.OBJECT_NAME, A.CONNECTION_ID, D.CONNECTION_NAME, A.DIRECTORY, A.FILENAME, A.OBJECT_FILTER, A.PARENT_PROJECT_NAME, A.PAGE_LAYOUT, A.PAGE_SIZE, A.CREATED_DATE, A.CREATED_BY, A.MODIFIED_DATE, A.MODIFIED_BY, B.FULL_NAME CREATED_BY_FULL_NAME, C.FULL_NAME MODIFIED_BY_FULL_NAME, CASE WHEN F.OBJECT_ID IS NOT NULL THEN 'Y' ELSE 'N' END FLG_LOCKED FROM JETL_T_TABLEAU A LEFT OUTER JOIN JETL_T_USER B ON A.CREATED_BY = B.LOGIN LEFT OUTER JOIN JETL_T_USER C ON A.MODIFIED_BY = C.LOGIN LEFT OUTER JOIN JETL_T_CONNECTION D ON A.CONNECTION_ID = D.CONNECTION_ID LEFT OUTER JOIN JETL_R_TABLEAU_TYPE E ON A.TABLEAU_TYPE_ID = E.TABLEAU_TYPE_ID LEFT OUTER JOIN JETL_T_OBJECT_LOCK F ON A.TABLEAU_ID = F.OBJECT_ID AND F.OBJECT_TYPE_ID = (SELECT G.OBJECT_TYPE_ID FROM JETL_R_OBJECT_TYPE G WHERE G.SHDESC = 'TABLEAU') WHERE 1=1 ORDER BY TABLEAU_NAME";
			ResultSet rsConexao = stmt.executeQuery(strSQL);
			while (rsConexao.next()) {
				Tableau tableau=new Tableau();
				tableau.setTableauID(rsConexao.getInt("TABLEAU_ID"));
				tableau.setTableauName(rsConexao.getString("TABLEAU_NAME"));
				tableau.setConnectionID(rsConexao.getInt("CONNECTION_ID"));
				tableau.setConnectionName(rsConexao.getString("CONNECTION_NAME"));			
				tableau.setTableauTypeID(rsConexao.getInt("TABLEAU_TYPE_ID"));
				tableau.setTableauTypeName(rsConexao.getString("TABLEAU_TYPE"));
				tableau.setProjectName(rsConexao.getString("PROJECT_NAME"));
				tableau.setObjectName(rsConexao.getString("OBJECT_NAME"));
				tableau.setDirectory(rsConexao.getString("DIRECTORY"));
				tableau.setFilename(rsConexao.getString("FILENAME"));
				tableau.setObjectFilter(rsConexao.getString("OBJECT_FILTER"));
				tableau.setParentProjectName(rsConexao.getString("PARENT_PROJECT_NAME"));
				tableau.setPageLayout(rsConexao.getString("PAGE_LAYOUT"));
				tableau.setPageSize(rsConexao.getString("PAGE_SIZE"));
				tableau.setCreatedDate(rsConexao.getTimestamp("CREATED_DATE"));
				tableau.setCreatedBy(rsConexao.getString("CREATED_BY"));
				
				// Falls back to the login when no full name is available, either because the join
				// found no user or because the name is empty.
				tableau.setCreatedByFullName(rsConexao.getString("CREATED_BY_FULL_NAME")!=null && !rsConexao.getString("CREATED_BY_FULL_NAME").equals("")?rsConexao.getString("CREATED_BY_FULL_NAME"):rsConexao.getString("CREATED_BY"));
				tableau.setModifiedDate(rsConexao.getTimestamp("MODIFIED_DATE"));
				tableau.setModifiedBy(rsConexao.getString("MODIFIED_BY"));
				tableau.setModifiedByFullName(rsConexao.getString("MODIFIED_BY_FULL_NAME")!=null && !rsConexao.getString("MODIFIED_BY_FULL_NAME").equals("")?rsConexao.getString("MODIFIED_BY_FULL_NAME"):rsConexao.getString("MODIFIED_BY"));
				tableau.setFlgLocked(rsConexao.getString("FLG_LOCKED")==null?"N":rsConexao.getString("FLG_LOCKED"));
				
				lstTableau.add(tableau);
			}
			rsConexao.close();rsConexao=null;
			stmt.close();stmt=null;
			
		} catch (Exception ex) {
			logger.error("Error - " + ex.toString());
		}
		// Serialized even after an exception, so callers can tell a failure from an empty table
		// only through the log.
		String strReturn=gson.toJson(lstTableau);
		return strReturn;
	}
	
	/**
	 * Builds the WHERE clause in two passes over the map's keys in the same order, so the ?
	 * markers and the bound values line up. Only tableauID, tableauName, tableauObjectName and
	 * modifiedDate with non-empty values add a condition; other keys such as jobLinked are
	 * skipped.
	 */
	public String getByFilterJSON(LinkedHashMap mapJsonObj) {
		LinkedList<Tableau> lstTableau=new LinkedList<Tableau>();
		try (Connection connSQL=jUtils.getConnection(0,mapConnection,mapConnection.get("homeDir"),Integer.MIN_VALUE);){
			connSQL.setAutoCommit(false);
			String strSQL="";
			// A non-empty modifiedDate switches the source to the history table, so the result
			// lists past versions instead of current rows.
			if(mapJsonObj.get("modifiedDate")!=null && !mapJsonObj.get("modifiedDate").toString().equals("")){
				strSQL="SELECT A.TABLEAU_ID, A.TABLEAU_NAME, A.TABLEAU_TYPE_ID, E.SHDESC TABLEAU_TYPE, A.PROJECT_NAME, A.OBJECT_NAME, A.CONNECTION_ID, D.CONNECTION_NAME, A.DIRECTORY, A.FILENAME, A.OBJECT_FILTER, A.PARENT_PROJECT_NAME, A.PAGE_LAYOUT, A.PAGE_SIZE, A.CREATED_DATE, A.CREATED_BY, A.MODIFIED_DATE, A.MODIFIED_BY, B.FULL_NAME CREATED_BY_FULL_NAME, C.FULL_NAME MODIFIED_BY_FULL_NAME, CASE WHEN F.OBJECT_ID IS NOT NULL THEN 'Y' ELSE 'N' END FLG_LOCKED FROM JETL_H_TABLEAU A LEFT OUTER JOIN JETL_T_USER B ON A.CREATED_BY = B.LOGIN LEFT OUTER JOIN JETL_T_USER C ON A.MODIFIED_BY = C.LOGIN LEFT OUTER JOIN JETL_T_CONNECTION D ON A.CONNECTION_ID = D.CONNECTION_ID LEFT OUTER JOIN JETL_R_TABLEAU_TYPE E ON A.TABLEAU_TYPE_ID = E.TABLEAU_TYPE_ID LEFT OUTER JOIN JETL_T_OBJECT_LOCK F ON A.TABLEAU_ID = F.OBJECT_ID AND F.OBJECT_TYPE_ID = (SELECT G.OBJECT_TYPE_ID FROM JETL_R_OBJECT_TYPE G WHERE G.SHDESC = 'TABLEAU') WHERE 1=1 ";
			}else{
				strSQL="SELECT A.TABLEAU_ID, A.TABLEAU_NAME, A.TABLEAU_TYPE_ID, E.SHDESC TABLEAU_TYPE, A.PROJECT_NAME, A.OBJECT_NAME, A.CONNECTION_ID, D.CONNECTION_NAME, A.DIRECTORY, A.FILENAME, A.OBJECT_FILTER, A.PARENT_PROJECT_NAME, A.PAGE_LAYOUT, A.PAGE_SIZE, A.CREATED_DATE, A.CREATED_BY, A.MODIFIED_DATE, A.MODIFIED_BY, B.FULL_NAME CREATED_BY_FULL_NAME, C.FULL_NAME MODIFIED_BY_FULL_NAME, CASE WHEN F.OBJECT_ID IS NOT NULL THEN 'Y' ELSE 'N' END FLG_LOCKED FROM JETL_T_TABLEAU A LEFT OUTER JOIN JETL_T_USER B ON A.CREATED_BY = B.LOGIN LEFT OUTER JOIN JETL_T_USER C ON A.MODIFIED_BY = C.LOGIN LEFT OUTER JOIN JETL_T_CONNECTION D ON A.CONNECTION_ID = D.CONNECTION_ID LEFT OUTER JOIN JETL_R_TABLEAU_TYPE E ON A.TABLEAU_TYPE_ID = E.TABLEAU_TYPE_ID LEFT OUTER JOIN JETL_T_OBJECT_LOCK F ON A.TABLEAU_ID = F.OBJECT_ID AND F.OBJECT_TYPE_ID = (SELECT G.OBJECT_TYPE_ID FROM JETL_R_OBJECT_TYPE G WHERE G.SHDESC = 'TABLEAU') WHERE 1=1 ";
			}
			// For example, {tableauID: 7, tableauName: sales} appends AND A.TABLEAU_ID = ? AND
			// A.TABLEAU_NAME LIKE ?, and the second pass binds 7 and %sales%.
			for (Iterator iterator = mapJsonObj.keySet().iterator(); iterator.hasNext();) {
				Object strKeyJson = iterator.next();
				if(mapJsonObj.get(strKeyJson) != null && !mapJsonObj.get(strKeyJson).toString().equals("")){
					if(strKeyJson.toString().equals("tableauID")){
						strSQL+=" AND A.TABLEAU_ID = ?";
					}else if(strKeyJson.toString().equals("tableauName")){
						strSQL+=" AND A.TABLEAU_NAME LIKE ?";
					}else if(strKeyJson.toString().equals("tableauObjectName")){
						strSQL+=" AND A.OBJECT_NAME LIKE ?";
					}else if(strKeyJson.toString().equals("modifiedDate")){
						strSQL+=" AND A.MODIFIED_DATE = ?";
					}
				}			
			}		
			// The row cap goes in as literal SQL text rather than as a bound parameter.
			strSQL+=" LIMIT " + maxRecords;
			PreparedStatement pstmt = connSQL.prepareStatement(strSQL);
			
			int countParameters=1;
			for (Iterator iterator = mapJsonObj.keySet().iterator(); iterator.hasNext();) {
				Object strKeyJson = iterator.next();
				if(mapJsonObj.get(strKeyJson) != null && !mapJsonObj.get(strKeyJson).toString().equals("")){
					if(strKeyJson.toString().equals("tableauID")){
						// tableauID must be an integer string; otherwise parseInt throws, the
						// catch logs it, and an empty array is returned.
						pstmt.setInt(countParameters,Integer.parseInt(mapJsonObj.get(strKeyJson).toString()));
						countParameters++;
					}else if(strKeyJson.toString().equals("tableauName")){
						pstmt.setString(countParameters,"%"+ mapJsonObj.get(strKeyJson).toString() + "%");
						countParameters++;
					}else if(strKeyJson.toString().equals("tableauObjectName")){
						pstmt.setString(countParameters,"%"+ mapJsonObj.get(strKeyJson).toString() + "%");
						countParameters++;
					}else if(strKeyJson.toString().equals("modifiedDate")){
						// modifiedDate must match yyyy-MM-dd HH:mm:ss, and a parse failure ends in
						// an empty array; the test is exact equality, so only a version with that
						// precise timestamp is returned.
						pstmt.setTimestamp(countParameters,new java.sql.Timestamp(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(mapJsonObj.get(strKeyJson).toString()).getTime()));
						countParameters++;
					}
				}
			}			
			ResultSet rsConexao = pstmt.executeQuery();
			int countRecords=0;
			while (rsConexao.next()) {
				Tableau tableau=new Tableau();
				tableau.setTableauID(rsConexao.getInt("TABLEAU_ID"));
				tableau.setTableauName(rsConexao.getString("TABLEAU_NAME"));
				tableau.setConnectionID(rsConexao.getInt("CONNECTION_ID"));
				tableau.setConnectionName(rsConexao.getString("CONNECTION_NAME"));			
				tableau.setTableauTypeID(rsConexao.getInt("TABLEAU_TYPE_ID"));
				tableau.setTableauTypeName(rsConexao.getString("TABLEAU_TYPE"));
				tableau.setProjectName(rsConexao.getString("PROJECT_NAME"));
				tableau.setObjectName(rsConexao.getString("OBJECT_NAME"));
				tableau.setDirectory(rsConexao.getString("DIRECTORY"));
				tableau.setFilename(rsConexao.getString("FILENAME"));
				tableau.setObjectFilter(rsConexao.getString("OBJECT_FILTER"));
				tableau.setParentProjectName(rsConexao.getString("PARENT_PROJECT_NAME"));
				tableau.setPageLayout(rsConexao.getString("PAGE_LAYOUT"));
				tableau.setPageSize(rsConexao.getString("PAGE_SIZE"));
				tableau.setCreatedDate(rsConexao.getTimestamp("CREATED_DATE"));
				tableau.setCreatedBy(rsConexao.getString("CREATED_BY"));
				
				tableau.setCreatedByFullName(rsConexao.getString("CREATED_BY_FULL_NAME")!=null && !rsConexao.getString("CREATED_BY_FULL_NAME").equals("")?rsConexao.getString("CREATED_BY_FULL_NAME"):rsConexao.getString("CREATED_BY"));
				tableau.setModifiedDate(rsConexao.getTimestamp("MODIFIED_DATE"));
				tableau.setModifiedBy(rsConexao.getString("MODIFIED_BY"));
				tableau.setModifiedByFullName(rsConexao.getString("MODIFIED_BY_FULL_NAME")!=null && !rsConexao.getString("MODIFIED_BY_FULL_NAME").equals("")?rsConexao.getString("MODIFIED_BY_FULL_NAME"):rsConexao.getString("MODIFIED_BY"));
				tableau.setFlgLocked(rsConexao.getString("FLG_LOCKED")==null?"N":rsConexao.getString("FLG_LOCKED"));
				
				// When jobLinked is S, each row gets its linked jobs from JobDAO. jobTypeName and
				// jobCommand are written into the caller's own map and that map is passed on, so
				// afterwards jobCommand holds the last row's ID.
				if(mapJsonObj.get("jobLinked")!=null && !mapJsonObj.get("jobLinked").toString().equals("") && mapJsonObj.get("jobLinked").toString().equals("S")){					
					JobDAO jobDAO=new JobDAO(mapConnection, strUserName);
					mapJsonObj.put("jobTypeName", "TABLEAU");
					mapJsonObj.put("jobCommand",tableau.getTableauID());
					tableau.setJobLinked(jobDAO.getByFilter(mapJsonObj));
				}
				
				lstTableau.add(tableau);
				countRecords++;
				// This counter gives a second bound beside the SQL LIMIT.
				if(countRecords>maxRecords){
					break;
				}
			}
			rsConexao.close();rsConexao=null;
			pstmt.close();pstmt=null;
			
		} catch (Exception ex) {
			logger.error("Error - " + ex.toString());
		}
		String strReturn=gson.toJson(lstTableau);
		return strReturn;
	}
	
	/**
	 * Asks the core server to reload the menu for the given user.
	 *
	 * @param strUserName user whose menu is reloaded
	 * @return true when the server answers RELOAD_MENU_OK
	 */
	public boolean reloadMenu(String strUserName){		
        String fromServer="";
        String fromUser="";
		Socket clientSocket = null;
		String strMessage="";
		try{
			// The exchange reads one text line from the server and sends the client version. Each
			// later reply is read as a String object. After VERSAO_OK it sends RELOAD_MENU, and
			// only after COMANDO_ACEITO does it send user||N; the last reply read becomes the
			// result.
			clientSocket = new Socket(strServidor, Integer.parseInt(strPort));
			PrintWriter out = new PrintWriter(clientSocket.getOutputStream(), true);
			BufferedReader in = new BufferedReader(
			new InputStreamReader(clientSocket.getInputStream()));
			// Requests go out as text lines while replies after the first line arrive as
			// serialized objects on the same input stream. The filter accepts only
			// java.lang.String; any other class is rejected as an IOException, which makes the
			// method return false.
			ObjectInputStream ois = new ObjectInputStream(clientSocket.getInputStream());
			ois.setObjectInputFilter(ObjectInputFilter.Config.createFilter("java.lang.String;!*"));
			fromServer = in.readLine();
			logger.info(JiangUtilsV2.messageFormat("12.1"));
			fromUser = JiangConstants.strVersion;
			logger.info(JiangUtilsV2.messageFormat("12.2",fromUser));
	        out.println(fromUser);
	        fromServer= (String) ois.readObject();
	        logger.info(JiangUtilsV2.messageFormat("12.3",fromServer));	
			// Accepts VERSAO_OK on its own or as the part before ||; for example, VERSAO_OK||x
			// passes because splitting on || gives VERSAO_OK first.
			if(fromServer!=null && (fromServer.equals("VERSAO_OK") || fromServer.split("\\|\\|")[0].equals("VERSAO_OK"))){
				fromUser="RELOAD_MENU";
				logger.info(JiangUtilsV2.messageFormat("12.2",fromUser));
		        out.println(fromUser); 
		        fromServer= (String) ois.readObject();
		        logger.info(JiangUtilsV2.messageFormat("12.3",fromServer));	
				// A null reply here throws a NullPointerException, which the generic catch turns
				// into a false result.
				if(fromServer.equals("COMANDO_ACEITO")){
					// Uses the parameter, which shadows the field of the same name.
					fromUser=strUserName + "||N";
					logger.info(JiangUtilsV2.messageFormat("12.2",fromUser));
					out.println(fromUser);
					fromServer= (String) ois.readObject();
					logger.info(JiangUtilsV2.messageFormat("12.3",fromServer));
				}
			}
			ois.close();
			out.close();
			in.close();
			// Only a completed exchange stores the server's last reply; each catch stores a
			// formatted error text instead, and the check below compares whichever it gets.
			strMessage=fromServer;
		} catch (UnknownHostException e1) {
			strMessage=JiangUtilsV2.messageFormat("12.8",strServidor);
			logger.error(strMessage);
		} catch (IOException e1) {
			strMessage=JiangUtilsV2.messageFormat("12.11",strServidor);
			logger.error(strMessage);
		} catch (Exception e1) {
			strMessage=JiangUtilsV2.messageFormat("12.11",strServidor);
			logger.error(strMessage);
		} finally{
			try {
				if(clientSocket!=null)clientSocket.close();
			} catch (IOException e) {
				logger.error(JiangUtilsV2.messageFormat("12.10"));		
				strMessage=JiangUtilsV2.messageFormat("1.32",e.toString());
				logger.error(strMessage);
			}
		}
		// strMessage here is the local variable, not the field; the result is true only for an
		// exact RELOAD_MENU_OK.
		if(!strMessage.equals("RELOAD_MENU_OK")){
			logger.error(JiangUtilsV2.messageFormat("12.14"));
			return false;
		}else{
			return true;
		}
	}
	
	@SuppressWarnings("rawtypes")
	public Tableau save(LinkedHashMap<?, ?> mapJsonObj) {
		this.tableau=new Tableau();
		this.tableau.setTableauID(Integer.parseInt(mapJsonObj.get("tableauID").toString()));
		this.tableau.setTableauName(mapJsonObj.get("tableauName").toString());
		this.tableau.setConnectionID(Integer.parseInt(mapJsonObj.get("tableauConnectionID").toString()));
		this.tableau.setTableauTypeID(Integer.parseInt(mapJsonObj.get("tableauTypeID").toString()));
		this.tableau.setProjectName(mapJsonObj.get("tableauProjectName").toString());
		this.tableau.setObjectName(mapJsonObj.get("tableauObjectName").toString());
		this.tableau.setDirectory(mapJsonObj.get("tableauDirectory").toString());
		this.tableau.setFilename(mapJsonObj.get("tableauFilename").toString());
		this.tableau.setObjectFilter(mapJsonObj.get("tableauObjectFilter").toString());
		this.tableau.setParentProjectName(mapJsonObj.get("tableauParentProjectName").toString());
		this.tableau.setPageLayout(mapJsonObj.get("tableauPageLayout").toString());
		this.tableau.setPageSize(mapJsonObj.get("tableauPageSize").toString());
		// modifiedBy only sets the object's field; the saved row's MODIFIED_BY comes from
		// strUserName.
		this.tableau.setModifiedBy(mapJsonObj.get("modifiedBy").toString());		
		this.tableau=save(this.tableau);
		return this.tableau;
	}
	
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public String delete(LinkedHashMap mapJsonObj){
		ArrayList<Tableau> lstTableauResult=new ArrayList<>();
		ArrayList<Integer> arrTableauID=new ArrayList<>();		
		if(mapJsonObj.containsKey("arrTableauID")){
			JSONArray jsonArrayTmp=(JSONArray) mapJsonObj.get("arrTableauID");
			for(int i=0;i<jsonArrayTmp.size();i++){
				// json-simple parses JSON integers as Long, so each element is cast to Long and
				// narrowed to int; any other element type throws before the try and reaches the
				// caller.
				arrTableauID.add(((Long)jsonArrayTmp.get(i)).intValue());
			}
		}else{
			arrTableauID.add(Integer.parseInt(mapJsonObj.get("tableauID").toString()));
		}
		try (Connection connSQL=jUtils.getConnection(0,mapConnection,mapConnection.get("homeDir"),Integer.MIN_VALUE);){
			for(int i=0;i<arrTableauID.size();i++){
				// A new object goes into the shared field for each ID because saveHistory reads
				// the ID from it.
				tableau=new Tableau();
				tableau.setTableauID(arrTableauID.get(i));	
				connSQL.setAutoCommit(false);
				
				Statement stmtJob=connSQL.createStatement();
				java.sql.ResultSet rsJob;
				try{
					rsJob=stmtJob.executeQuery("SELECT JOB_ID, JOB_NAME FROM JETL_T_JOB A INNER JOIN JETL_R_JOB_TYPE B ON A.JOB_TYPE_ID = B.JOB_TYPE_ID AND B.SHDESC = 'TABLEAU' WHERE COMMAND = '" + tableau.getTableauID()+  "'");
				}catch(Exception ex){
					rsJob=stmtJob.executeQuery("SELECT JOB_ID, JOB_NAME FROM JETL_T_JOB A INNER JOIN JETL_R_JOB_TYPE B ON A.JOB_TYPE_ID = B.JOB_TYPE_ID AND B.SHDESC = 'TABLEAU' WHERE dbms_lob.compare(COMMAND, to_clob('" + tableau.getTableauID()+  "')) = 0");
				}
				while(rsJob.next()){
					String lockedUser=jUtils.checkObjectLockByObjectId(rsJob.getInt("JOB_ID"),true,"JOB");
					logger.debug("lockedUser: " + lockedUser);
					logger.debug("userName: " + strUserName);
					// Same lock rule as in save; a job locked by another user throws, and the
					// remaining IDs are skipped.
					if (lockedUser.toLowerCase().equals("") || lockedUser.split("\\|\\|JETL\\|\\|")[0].toLowerCase().equals(strUserName.toLowerCase())) {
						continue;
					} else{
						throw new Exception(JiangUtilsV2.messageFormat("13.9", new String[]{JiangUtilsV2.messageFormat("13.16"),lockedUser.split("\\|\\|JETL\\|\\|")[0],rsJob.getString("JOB_NAME"),lockedUser.split("\\|\\|JETL\\|\\|",Integer.MAX_VALUE)[1]}));
					}
				}			
				rsJob.close();rsJob=null;
				stmtJob.close();stmtJob=null;
				
				// The history copy and the delete are committed together by the commit below.
				saveHistory(connSQL);
				
				strCommand="DELETE FROM JETL_T_TABLEAU WHERE TABLEAU_ID = ?";
				logger.debug(JiangUtilsV2.messageFormat("13.4",strCommand));
				PreparedStatement pstmt=connSQL.prepareStatement(strCommand);
				pstmt.setInt(1, tableau.getTableauID());
				startTime=System.currentTimeMillis();
				pstmt.execute();
				endTime=System.currentTimeMillis();
				elapsed=endTime-startTime;
				logger.info(JiangUtilsV2.messageFormat("13.5",JiangUtilsV2.formatDuration(elapsed)));	
				pstmt.close();
				logger.info(JiangUtilsV2.messageFormat("13.5",JiangUtilsV2.formatDuration(elapsed)));
				startTime=System.currentTimeMillis();
				connSQL.commit();
				endTime=System.currentTimeMillis();
				elapsed=endTime-startTime;
				logger.info(JiangUtilsV2.messageFormat("13.5",JiangUtilsV2.formatDuration(elapsed)));	
				pstmt.close();
				logger.debug(JiangUtilsV2.messageFormat("13.6"));
				lstTableauResult.add(tableau);
			}
			// The menu is reloaded only when every ID was deleted without an exception.
			if(connSQL!=null && !connSQL.isClosed()){
				connSQL.close();
			}
			//depois de atualizar, recarrega o menu
			reloadMenu(strUserName);
		} catch (Exception ex) {
			logger.error("Error - " + ex.toString());		
			// tableau is null only if the failure came before the first ID was set and no earlier
			// call had set the field; a new object then carries the message.
			if(tableau==null)tableau=new Tableau();
			tableau.setMessage(ex.toString());
			lstTableauResult.add(tableau);
		}
		String strReturn=gson.toJson(lstTableauResult);
		return strReturn;
	}
	
	@SuppressWarnings("rawtypes")
	public String getModificationHistoryJSON(LinkedHashMap mapJsonObj) {
		LinkedList<TableauModificationHistory> lstTableauHistoryModification=new LinkedList<TableauModificationHistory>();
		try (Connection connSQL=jUtils.getConnection(0,mapConnection,mapConnection.get("homeDir"),Integer.MIN_VALUE);){
			connSQL.setAutoCommit(false);
			String strSQL="SELECT A.TABLEAU_ID ID, A.TABLEAU_NAME NAME,A.CREATED_DATE, A.CREATED_BY, A.MODIFIED_DATE, A.MODIFIED_BY, B.FULL_NAME CREATED_BY_FULL_NAME, C.FULL_NAME MODIFIED_BY_FULL_NAME FROM JETL_H_TABLEAU A LEFT OUTER JOIN JETL_T_USER B ON A.CREATED_BY = B.LOGIN LEFT OUTER JOIN JETL_T_USER C ON A.MODIFIED_BY = C.LOGIN WHERE A.TABLEAU_ID = ? ORDER BY A.MODIFIED_DATE DESC";
			PreparedStatement pstmt = connSQL.prepareStatement(strSQL);			
			int countParameters=1;
			pstmt.setString(countParameters, mapJsonObj.get("tableauID").toString());		
			int maxRows=Integer.parseInt(mapJsonObj.get("maxRows").toString());
			ResultSet rsConexao = pstmt.executeQuery();
			// rs.next runs before the size test, so with maxRows 3 the loop reads a fourth row and
			// stops without adding it; maxRows 0 gives an empty list.
			while (rsConexao.next() && lstTableauHistoryModification.size()<maxRows) {
				TableauModificationHistory tableauModificationHistory=new TableauModificationHistory();
				tableauModificationHistory.setTableauID(rsConexao.getInt("ID"));
				tableauModificationHistory.setTableauName(rsConexao.getString("NAME"));
				tableauModificationHistory.setCreatedDate(rsConexao.getTimestamp("CREATED_DATE"));
				tableauModificationHistory.setCreatedBy(rsConexao.getString("CREATED_BY"));
				// Unlike the other queries, only a null full name falls back to the login here; an
				// empty name is kept as it is.
				tableauModificationHistory.setCreatedByFullName(rsConexao.getString("CREATED_BY_FULL_NAME")!=null?rsConexao.getString("CREATED_BY_FULL_NAME"):rsConexao.getString("CREATED_BY"));
				tableauModificationHistory.setModifiedDate(rsConexao.getTimestamp("MODIFIED_DATE"));
				tableauModificationHistory.setModifiedBy(rsConexao.getString("MODIFIED_BY"));
				tableauModificationHistory.setModifiedByFullName(rsConexao.getString("MODIFIED_BY_FULL_NAME")!=null?rsConexao.getString("MODIFIED_BY_FULL_NAME"):rsConexao.getString("MODIFIED_BY"));
				lstTableauHistoryModification.add(tableauModificationHistory);
			}
			rsConexao.close();rsConexao=null;
			pstmt.close();pstmt=null;
			
		} catch (Exception ex) {
			logger.error("Error - " + ex.toString());
		}
		String strReturn=gson.toJson(lstTableauHistoryModification);
		return strReturn;
	}
}
