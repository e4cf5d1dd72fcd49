/*
 * Reads and writes the glossary terms of a data model in JETL_R_DM_GLOSSARY_TERM over JDBC,
 * returning either term objects or Gson JSON strings. Each public method opens its own connection
 * through jUtils, using the connection map given to the constructor. Update and delete first call
 * saveHistory on the same connection, which copies the current row into JETL_H_DM_GLOSSARY_TERM,
 * and then commit both statements together. The instance field dataModelGlossaryTerm carries the
 * term id from save or delete into saveHistory, so it must be set before saveHistory runs.
 * Failures are logged and reported through the term's message or the returned string rather than
 * thrown, except where a map lookup fails before the try block.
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
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;

public class DataModelGlossaryTermDAO {

	/**
	 * Connection settings passed to jUtils; this class reads the keys homeDir, jetl-core-hostname
	 * and porta from it.
	 */
	HashMap<String, String> mapConnection = null;
	/**
	 * Replaced by the constructor argument; this is the login written to CREATED_BY and
	 * MODIFIED_BY on every insert, update and history row.
	 */
	String strUserName = "JETL";
	String strHomeDir = "";
	Logger logger = new Logger();
	String strCommand;
	long startTime, endTime, elapsed;
	/**
	 * The term being saved or deleted. saveHistory reads its id, so save and delete assign it
	 * before calling saveHistory.
	 */
	DataModelGlossaryTerm dataModelGlossaryTerm;	
	String strMessage = "";
	JiangUtils jUtils;
	
	/**
	 * Dates in the returned JSON carry milliseconds and an ISO zone offset, per the X pattern
	 * letter.
	 */
	Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX").create();

	String strServidor = "localhost";
	String strPort = "4444";
	
	/**
	 * Row cap for getByFilterJSON, applied as a LIMIT clause.
	 */
	int maxRecords = 100;

	/**
	 * Reads host and port from the map here, so the map must already hold them; a missing key
	 * leaves the field null instead of the default.
	 */
	public DataModelGlossaryTermDAO(HashMap<String, String> mapConnection, String strUserName) {
		this.mapConnection = mapConnection;
		this.strUserName = strUserName;
		this.jUtils = new JiangUtils(mapConnection, strUserName, true, mapConnection.get("homeDir"), false);
		this.strServidor = mapConnection.get("jetl-core-hostname");
		this.strPort = mapConnection.get("porta");			
	}		

	/**
	 * An id of 0 selects an INSERT, and the generated key is written back into the term; any other
	 * id selects an UPDATE of that row, preceded by a history copy. On any exception the error
	 * text is stored in the term's message and the same object is returned, so callers must check
	 * the message to detect failure.
	 */
	public DataModelGlossaryTerm save (DataModelGlossaryTerm _dataModelGlossaryTerm){

        dataModelGlossaryTerm = _dataModelGlossaryTerm;
		
		try (Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE);) {
			
			logger.debug(JiangUtilsV2.messageFormat("13.1"));
			
			PreparedStatement  pstmt;

			// INSERT
			if (dataModelGlossaryTerm.getDataModelGlossaryTermID() == 0) {
				strCommand = "INSERT INTO JETL_R_DM_GLOSSARY_TERM (SHDESC, GLOSSARY_COMMENTS, CREATED_DATE, CREATED_BY, MODIFIED_DATE, MODIFIED_BY) "
						+ "VALUES ( ?, ?, ?, ?, ?, ?)";
				logger.debug(JiangUtilsV2.messageFormat("13.4", strCommand));

				// With auto-commit off, nothing is visible to other connections until the commit
				// after the branch.
				connSQL.setAutoCommit(false);
				
				startTime = System.currentTimeMillis(); 
				// Naming the key column makes the driver return the new DATAMODEL_GLOSSARY_TERM_ID
				// through getGeneratedKeys.
				pstmt = connSQL.prepareStatement(strCommand, new String[] {"DATAMODEL_GLOSSARY_TERM_ID"});
				pstmt.setString(1, dataModelGlossaryTerm.getShdesc());
				pstmt.setString(2, dataModelGlossaryTerm.getGlossaryComments());
				pstmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
				pstmt.setString(4, strUserName);
				pstmt.setTimestamp(5, new Timestamp(System.currentTimeMillis()));
				pstmt.setString(6, strUserName);				
				pstmt.execute();
				
			    ResultSet rs = pstmt.getGeneratedKeys();
			    // Assumes exactly one generated key row; if none came back, getInt would throw and
			    // the term keeps id 0.
			    rs.next();
			    
			    dataModelGlossaryTerm.setDataModelGlossaryTermID(rs.getInt(1));
			    
			    rs.close();
			    rs = null;
				
			} else
			// UPDATE
			{

				// The history copy runs inside the same transaction before the UPDATE, so it
				// captures the old SHDESC and comments; reversing the order would archive the new
				// values.
				connSQL.setAutoCommit(false);
				
				// Guarda histórico
				saveHistory(connSQL);
				
				strCommand = "UPDATE JETL_R_DM_GLOSSARY_TERM " + "SET SHDESC = ?, GLOSSARY_COMMENTS = ?, MODIFIED_DATE = ?, "
						+ "MODIFIED_BY = ? " + "WHERE DATAMODEL_GLOSSARY_TERM_ID = ?";

				logger.debug(JiangUtilsV2.messageFormat("13.4", strCommand));

				connSQL.setAutoCommit(false);
				
				startTime = System.currentTimeMillis(); 
				pstmt = connSQL.prepareStatement(strCommand);
				pstmt.setString(1, dataModelGlossaryTerm.getShdesc());
				pstmt.setString(2, dataModelGlossaryTerm.getGlossaryComments());
				pstmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
				pstmt.setString(4, strUserName);				
				pstmt.setInt(5, dataModelGlossaryTerm.getDataModelGlossaryTermID());
				pstmt.execute();
			}
			
			// One commit covers the insert, or the history copy and the update together.
			connSQL.commit();
			endTime = System.currentTimeMillis();
			elapsed = endTime - startTime;
			logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));

			pstmt.close();

			connSQL.close();
			logger.debug(JiangUtilsV2.messageFormat("13.6"));			
			
		} catch (Exception ex) {
			logger.error(JiangUtilsV2.messageFormat("1.32", ex.toString()));
			dataModelGlossaryTerm.setMessage(ex.toString());
		}

		return dataModelGlossaryTerm;
	}

	/**
	 * Copies the row with the current term's id into the history table in one INSERT ... SELECT,
	 * stamping MODIFIED_DATE with now and MODIFIED_BY with strUserName. If no row has that id,
	 * nothing is copied and no error is raised. It does not commit; the caller's transaction does.
	 */
	public void saveHistory(Connection connSQL) throws Exception {
		strCommand = "INSERT INTO JETL_H_DM_GLOSSARY_TERM (DATAMODEL_GLOSSARY_TERM_ID, SHDESC, GLOSSARY_COMMENTS, CREATED_DATE, CREATED_BY, MODIFIED_DATE, MODIFIED_BY) "
				+ "SELECT DATAMODEL_GLOSSARY_TERM_ID, SHDESC, GLOSSARY_COMMENTS, CREATED_DATE, CREATED_BY, ?, ? "
				+ "FROM JETL_R_DM_GLOSSARY_TERM "
				+ "WHERE DATAMODEL_GLOSSARY_TERM_ID = ?";

		logger.debug(JiangUtilsV2.messageFormat("13.4", strCommand));
		
		PreparedStatement pstmt = connSQL.prepareStatement(strCommand);
		pstmt.setTimestamp(1, new Timestamp(System.currentTimeMillis()));
		pstmt.setString(2, strUserName);
		pstmt.setInt(3, dataModelGlossaryTerm.getDataModelGlossaryTermID());
		startTime = System.currentTimeMillis(); 
		pstmt.execute();
		endTime = System.currentTimeMillis();
		elapsed = endTime - startTime;
		logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));
		pstmt.close();		
	}

	/**
	 * Returns every term sorted by SHDESC, filling only id, short description and comments. On
	 * error the exception is logged and the list gathered so far is serialized, which is "[]" if
	 * nothing was read.
	 */
	public String getAllJSON() {

		LinkedList<DataModelGlossaryTerm> lstDataModelGlossaryTerm = new LinkedList<DataModelGlossaryTerm>();

		try (Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE);) {

			connSQL.setAutoCommit(false);
			java.sql.Statement stmt = connSQL.createStatement();
			String strSQL = "SELECT DATAMODEL_GLOSSARY_TERM_ID, SHDESC, GLOSSARY_COMMENTS FROM JETL_R_DM_GLOSSARY_TERM ORDER BY SHDESC";
			ResultSet rsConexao = stmt.executeQuery(strSQL);

			while (rsConexao.next()) {

				DataModelGlossaryTerm dataModelGlossaryTerm = new DataModelGlossaryTerm();
				dataModelGlossaryTerm.setDataModelGlossaryTermID(rsConexao.getInt("DATAMODEL_GLOSSARY_TERM_ID"));
				dataModelGlossaryTerm.setShdesc(rsConexao.getString("SHDESC"));
				dataModelGlossaryTerm.setGlossaryComments(rsConexao.getString("GLOSSARY_COMMENTS"));
				lstDataModelGlossaryTerm.add(dataModelGlossaryTerm);
			}

			rsConexao.close();
			rsConexao = null;

			stmt.close();
			stmt = null;
			
		} catch (Exception ex) {
			logger.error("Error - " + ex.toString());
		}

		String strReturn = gson.toJson(lstDataModelGlossaryTerm);

		return strReturn;
	}

	/**
	 * Builds one query from whichever filter keys have non-empty values and returns at most
	 * maxRecords matches as JSON, with a Y/N lock flag taken from the object lock table.
	 */
	public String getByFilterJSON(LinkedHashMap mapJsonObj) {

		LinkedList<DataModelGlossaryTerm> lstDataModelGlossaryTerm = new LinkedList<DataModelGlossaryTerm>();

		try (Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE);) {

			connSQL.setAutoCommit(false);
			
			String strSQL = "";
			
			// A non-empty modifiedDate switches the source to the history table, so the filter can
			// pick out a past version of a term by its exact modification time.
			if (mapJsonObj.get("modifiedDate") != null && !mapJsonObj.get("modifiedDate").toString().equals("")) {
				strSQL = "SELECT A.DATAMODEL_GLOSSARY_TERM_ID, A.SHDESC, A.GLOSSARY_COMMENTS, CASE WHEN F.OBJECT_ID IS NOT NULL THEN 'Y' ELSE 'N' END FLG_LOCKED, "
						+ "A.CREATED_DATE, A.CREATED_BY, A.MODIFIED_DATE, A.MODIFIED_BY, "
						+ "B.FULL_NAME CREATED_BY_FULL_NAME, C.FULL_NAME MODIFIED_BY_FULL_NAME "
						+ "FROM JETL_H_DM_GLOSSARY_TERM A "				
						+ "LEFT OUTER JOIN JETL_T_USER B ON A.CREATED_BY = B.LOGIN "
						+ "LEFT OUTER JOIN JETL_T_USER C ON A.MODIFIED_BY = C.LOGIN "
						+ "LEFT OUTER JOIN JETL_T_OBJECT_LOCK F ON A.DATAMODEL_GLOSSARY_TERM_ID = F.OBJECT_ID AND F.OBJECT_TYPE_ID = (SELECT G.OBJECT_TYPE_ID FROM JETL_R_OBJECT_TYPE G WHERE G.SHDESC = 'DATAMODEL_GLOSSARY_TERM') "						
						+ "WHERE 1=1 ";	
				
			} else {
				strSQL = "SELECT A.DATAMODEL_GLOSSARY_TERM_ID, A.SHDESC, A.GLOSSARY_COMMENTS, CASE WHEN F.OBJECT_ID IS NOT NULL THEN 'Y' ELSE 'N' END FLG_LOCKED, "
						+ "A.CREATED_DATE, A.CREATED_BY, A.MODIFIED_DATE, A.MODIFIED_BY, "
						+ "B.FULL_NAME CREATED_BY_FULL_NAME, C.FULL_NAME MODIFIED_BY_FULL_NAME "
						+ "FROM JETL_R_DM_GLOSSARY_TERM A "				
						+ "LEFT OUTER JOIN JETL_T_USER B ON A.CREATED_BY = B.LOGIN "
						+ "LEFT OUTER JOIN JETL_T_USER C ON A.MODIFIED_BY = C.LOGIN "
						+ "LEFT OUTER JOIN JETL_T_OBJECT_LOCK F ON A.DATAMODEL_GLOSSARY_TERM_ID = F.OBJECT_ID AND F.OBJECT_TYPE_ID = (SELECT G.OBJECT_TYPE_ID FROM JETL_R_OBJECT_TYPE G WHERE G.SHDESC = 'DATAMODEL_GLOSSARY_TERM') "
						+ "WHERE 1=1 ";						
				
			}

			// Clauses are appended here and bound in the second loop below; both walk the same
			// LinkedHashMap key order with the same checks, which keeps each ? matched to its
			// value. For example, with shdesc "cust" and an empty id, only SHDESC LIKE ? is added
			// and bound at index 1 to "%cust%".
			for (Object strKeyJson : mapJsonObj.keySet()) {

				if (mapJsonObj.get(strKeyJson) != null && !mapJsonObj.get(strKeyJson).toString().equals("")) {
					if (strKeyJson.toString().equals("dataModelGlossaryTermID")) {
						strSQL = strSQL + " AND A.DATAMODEL_GLOSSARY_TERM_ID = ?";
					} else if (strKeyJson.toString().equals("dataModelGlossaryTermShdesc")) {
						strSQL = strSQL + " AND A.SHDESC LIKE ?";
					} else if (strKeyJson.toString().equals("modifiedDate")) {
						strSQL = strSQL + " AND A.MODIFIED_DATE = ?";					
					} 
				}

			}

			// LIMIT comes after all WHERE clauses, so the cap applies to the filtered rows.
			strSQL = strSQL + " LIMIT " + maxRecords;
			
			PreparedStatement pstmt = connSQL.prepareStatement(strSQL);

			int countParameters = 1;

			for (Object strKeyJson : mapJsonObj.keySet()) {

				if (mapJsonObj.get(strKeyJson) != null && !mapJsonObj.get(strKeyJson).toString().equals("")) {

					if (strKeyJson.toString().equals("dataModelGlossaryTermID")) {
						// A non-numeric id throws NumberFormatException, which the catch turns
						// into a logged error and an empty JSON list.
						pstmt.setInt(countParameters, Integer.parseInt(mapJsonObj.get(strKeyJson).toString()));
						countParameters++;
					} else if (strKeyJson.toString().equals("dataModelGlossaryTermShdesc")) {
						pstmt.setString(countParameters, "%" + mapJsonObj.get(strKeyJson).toString() + "%");
						countParameters++;
					} else if (strKeyJson.toString().equals("modifiedDate")) {
						// The text must match yyyy-MM-dd HH:mm:ss, and the equality test only
						// finds rows whose MODIFIED_DATE equals that instant to the second with no
						// fraction.
						pstmt.setTimestamp(countParameters, new java.sql.Timestamp(
								new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(mapJsonObj.get(strKeyJson).toString()).getTime()));
						countParameters++;						
					} 
				}

			}

			ResultSet rsConexao = pstmt.executeQuery();

			while (rsConexao.next()) {

				DataModelGlossaryTerm dataModelGlossaryTerm = new DataModelGlossaryTerm();
				dataModelGlossaryTerm.setDataModelGlossaryTermID(rsConexao.getInt("DATAMODEL_GLOSSARY_TERM_ID"));
				dataModelGlossaryTerm.setShdesc(rsConexao.getString("SHDESC"));
				dataModelGlossaryTerm.setGlossaryComments(rsConexao.getString("GLOSSARY_COMMENTS"));
				dataModelGlossaryTerm.setFlgLocked(rsConexao.getString("FLG_LOCKED"));
				dataModelGlossaryTerm.setCreatedDate(rsConexao.getTimestamp("CREATED_DATE"));
				dataModelGlossaryTerm.setCreatedBy(rsConexao.getString("CREATED_BY"));
				// Falls back to the login when the user join finds no full name.
				dataModelGlossaryTerm.setCreatedByFullName(rsConexao.getString("CREATED_BY_FULL_NAME") != null ? rsConexao.getString("CREATED_BY_FULL_NAME") : rsConexao.getString("CREATED_BY"));
				dataModelGlossaryTerm.setModifiedDate(rsConexao.getTimestamp("MODIFIED_DATE"));
				dataModelGlossaryTerm.setModifiedBy(rsConexao.getString("MODIFIED_BY"));
				dataModelGlossaryTerm.setModifiedByFullName(rsConexao.getString("MODIFIED_BY_FULL_NAME") != null ? rsConexao.getString("MODIFIED_BY_FULL_NAME") : rsConexao.getString("MODIFIED_BY"));
						
				lstDataModelGlossaryTerm.add(dataModelGlossaryTerm);
			}

			rsConexao.close();
			rsConexao = null;

			pstmt.close();
			pstmt = null;
			
		} catch (Exception ex) {
			logger.error("Error - " + ex.toString());
		}

		String strReturn = gson.toJson(lstDataModelGlossaryTerm);

		return strReturn;
	}

	/**
	 * Builds a term from the request map and hands it to save; an id of 0 creates a new term. Each
	 * of the four keys must be present, since a missing one throws a NullPointerException here,
	 * outside save's catch. MODIFIED_BY in the database comes from strUserName, not from the map's
	 * modifiedBy.
	 */
	public DataModelGlossaryTerm save(LinkedHashMap<?, ?> mapJsonObj) {

		dataModelGlossaryTerm = new DataModelGlossaryTerm();
		dataModelGlossaryTerm.setDataModelGlossaryTermID(Integer.parseInt(mapJsonObj.get("dataModelGlossaryTermID").toString()));
		dataModelGlossaryTerm.setShdesc(mapJsonObj.get("dataModelGlossaryTermShdesc").toString());
		dataModelGlossaryTerm.setGlossaryComments(mapJsonObj.get("dataModelGlossaryTermGlossaryComments").toString());
		
		dataModelGlossaryTerm.setModifiedBy(mapJsonObj.get("modifiedBy").toString());
		dataModelGlossaryTerm = save(dataModelGlossaryTerm);

		return dataModelGlossaryTerm;
	}
	
	/**
	 * Copies the row to history and deletes it in one transaction, then returns the term as JSON
	 * with its id and, on failure, the error text in its message. The id is parsed before the try,
	 * so a missing or non-numeric id throws to the caller.
	 */
	public String delete (LinkedHashMap mapJsonObj) {
		
		dataModelGlossaryTerm = new DataModelGlossaryTerm();
		dataModelGlossaryTerm.setDataModelGlossaryTermID(Integer.parseInt(mapJsonObj.get("dataModelGlossaryTermID").toString()));
		
		try (Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE);) {

			// Auto-commit is off so a failed delete leaves the history copy uncommitted as well.
			connSQL.setAutoCommit(false);
			
			// Guarda histórico
			saveHistory(connSQL);
			
			strCommand = "DELETE FROM JETL_R_DM_GLOSSARY_TERM WHERE DATAMODEL_GLOSSARY_TERM_ID = ?";
			logger.debug(JiangUtilsV2.messageFormat("13.4", strCommand));

			PreparedStatement pstmt = connSQL.prepareStatement(strCommand);
			pstmt.setInt(1, dataModelGlossaryTerm.getDataModelGlossaryTermID());
			
			startTime = System.currentTimeMillis(); 
			pstmt.execute();
			endTime = System.currentTimeMillis();
			elapsed = endTime - startTime;
			logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));
			pstmt.close();			

			logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));
			startTime = System.currentTimeMillis(); 
			connSQL.commit();
			endTime = System.currentTimeMillis();
			elapsed = endTime - startTime;
			logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));			
			
			pstmt.close();

			connSQL.close();
			logger.debug(JiangUtilsV2.messageFormat("13.6"));			
			
		} catch (Exception ex) {
			logger.error("Error - " + ex.toString());
			dataModelGlossaryTerm.setMessage(ex.toString());
		}		
	
		String strReturn = gson.toJson(dataModelGlossaryTerm);

		return strReturn;
	}
	

	
	/**
	 * Lists history rows for one term, newest first, up to maxRows. On success the result is a
	 * JSON array; on error the raw exception text is returned instead, so callers cannot assume
	 * JSON.
	 */
	public String getModificationHistoryJSON(LinkedHashMap mapJsonObj) {

		LinkedList<DataModelGlossaryTermModificationHistory> lstDataModelGlossaryTermHistoryModification = new LinkedList<DataModelGlossaryTermModificationHistory>();
		
		try (Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE);) {

			connSQL.setAutoCommit(false);
			
			String strSQL = "";
			
			strSQL = "SELECT A.DATAMODEL_GLOSSARY_TERM_ID ID, A.SHDESC NAME,"
						+ "A.CREATED_DATE, A.CREATED_BY, A.MODIFIED_DATE, A.MODIFIED_BY, "
						+ "B.FULL_NAME CREATED_BY_FULL_NAME, C.FULL_NAME MODIFIED_BY_FULL_NAME "
						+ "FROM JETL_H_DM_GLOSSARY_TERM A "
						+ "LEFT OUTER JOIN JETL_T_USER B ON A.CREATED_BY = B.LOGIN "
						+ "LEFT OUTER JOIN JETL_T_USER C ON A.MODIFIED_BY = C.LOGIN "
						+ "WHERE A.DATAMODEL_GLOSSARY_TERM_ID = ? "
						+ "ORDER BY A.MODIFIED_DATE DESC" ;

			PreparedStatement pstmt = connSQL.prepareStatement(strSQL);

			int countParameters = 1;

			// The id is bound as a string and compared with the numeric id column by the database.
			pstmt.setString(countParameters, mapJsonObj.get("dataModelGlossaryTermID").toString());
			// maxRows is required; a missing or non-numeric value throws before the query runs and
			// is returned as error text.
			int maxRows = Integer.parseInt(mapJsonObj.get("maxRows").toString());

			ResultSet rsConexao = pstmt.executeQuery();

			// next() is called before the size check, so with maxRows 2 the loop stops after a
			// third next() and that row is never read; maxRows 0 or below yields an empty array.
			while (rsConexao.next() && lstDataModelGlossaryTermHistoryModification.size() < maxRows) {

				DataModelGlossaryTermModificationHistory dataModelGlossaryTermModificationHistory = 
						new DataModelGlossaryTermModificationHistory();
				
				dataModelGlossaryTermModificationHistory.setDataModelGlossaryTermID(rsConexao.getInt("ID"));
				dataModelGlossaryTermModificationHistory.setShdesc(rsConexao.getString("NAME"));				
				dataModelGlossaryTermModificationHistory.setCreatedDate(rsConexao.getTimestamp("CREATED_DATE"));
				dataModelGlossaryTermModificationHistory.setCreatedBy(rsConexao.getString("CREATED_BY"));
				// Falls back to the login when no user row matches, as in getByFilterJSON.
				dataModelGlossaryTermModificationHistory.setCreatedByFullName(rsConexao.getString("CREATED_BY_FULL_NAME") != null ? rsConexao.getString("CREATED_BY_FULL_NAME") : rsConexao.getString("CREATED_BY"));
				dataModelGlossaryTermModificationHistory.setModifiedDate(rsConexao.getTimestamp("MODIFIED_DATE"));
				dataModelGlossaryTermModificationHistory.setModifiedBy(rsConexao.getString("MODIFIED_BY"));
				dataModelGlossaryTermModificationHistory.setModifiedByFullName(rsConexao.getString("MODIFIED_BY_FULL_NAME") != null ? rsConexao.getString("MODIFIED_BY_FULL_NAME") : rsConexao.getString("MODIFIED_BY"));
						
				lstDataModelGlossaryTermHistoryModification.add(dataModelGlossaryTermModificationHistory);
			}

			rsConexao.close();
			rsConexao = null;

			pstmt.close();
			pstmt = null;
			
		} catch (Exception ex) {
			logger.error("Error - " + ex.toString());
			return ex.toString();
		}

		String strReturn = gson.toJson(lstDataModelGlossaryTermHistoryModification);

		return strReturn;
	}


}
