/*
 * Reads and writes the functional domains of a data model in JETL_R_DM_FUNCTIONAL_DOMAIN, keeps
 * earlier versions in JETL_H_DM_FUNCTIONAL_DOMAIN, and returns query results as JSON built with
 * Gson. Each public call opens its own connection through JiangUtils, using the connection map
 * given to the constructor. Updates and deletes turn auto-commit off and call saveHistory on that
 * same connection, so the copy of the old row and the change are committed together. The methods
 * pass state through instance fields rather than parameters: the current record, the SQL text and
 * the timing values. Errors are logged and returned in the result object or string instead of
 * being thrown.
 */
package com.alnora.etl.dao;

import static com.alnora.etl.common.JiangUtilsV2.formatDuration;
import static com.alnora.etl.common.JiangUtilsV2.messageFormat;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.Logger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;

public class DataModelFunctionalDomainDAO {

	/**
	 * Connection settings. The constructor and every getConnection call read "homeDir" from this
	 * map, and the constructor also reads "jetl-core-hostname" and "porta".
	 */
	HashMap<String,String> mapConnection = null;
	/**
	 * Login written to CREATED_BY and MODIFIED_BY by save and saveHistory. The constructor
	 * replaces this default with the caller's value.
	 */
	String strUserName = "JETL";
	String strHomeDir = "";
	Logger logger = new Logger();
	
	/**
	 * Holds the last SQL built so it can be logged. saveHistory overwrites it, so update and
	 * delete assign their own statement after calling it.
	 */
	String strCommand;
	/**
	 * Millisecond clock values. elapsed = endTime - startTime is formatted for the log; a start of
	 * 1000 and an end of 1250 give 250 ms.
	 */
	long  startTime;
	long  endTime;
	long  elapsed;
	
	/**
	 * The record being saved or deleted. saveHistory reads its ID, so this field must be set
	 * before saveHistory runs.
	 */
	DataModelFunctionalDomain dataModelFunctionalDomain;
	String strMessage = "";
	
	JiangUtils jUtils;
	/**
	 * Dates are serialized with milliseconds and a zone offset; pattern X writes Z for UTC.
	 */
	Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX").create();
	
	/**
	 * The constructor always replaces these defaults with map values, which are null if the keys
	 * are absent.
	 */
	String strServidor = "localhost";
	String strPort     = "4444";
	/**
	 * Row cap that getByFilterJSON appends as a LIMIT clause.
	 */
	int maxRecords = 100;

	public DataModelFunctionalDomainDAO(HashMap<String,String> mapConnection,
														String    strUserName) 
	{
		this.mapConnection = mapConnection;
		this.strUserName   = strUserName;

		jUtils = new JiangUtils(mapConnection, strUserName, true, mapConnection.get("homeDir"), false);

		this.strServidor = mapConnection.get("jetl-core-hostname");
		this.strPort     = mapConnection.get("porta");
	}

	/**
	 * Inserts when the ID is 0 and updates otherwise, then commits once. Any exception is stored
	 * as text through setMessage on the returned record and is not thrown, so callers must check
	 * that message.
	 */
	public DataModelFunctionalDomain save(DataModelFunctionalDomain DataModelFunctionalDomain) {
		this.dataModelFunctionalDomain = DataModelFunctionalDomain;
		
		// Try-with-resources closes the connection on exit. The explicit close calls inside run
		// earlier, and closing a JDBC connection that is already closed has no effect.
		try(Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE);) 
		{ 
			try {
				logger.debug(messageFormat("13.1"));

				PreparedStatement pstmt;

				// An ID of 0 marks a record that has not been stored yet. Any other value is
				// treated as an existing key.
				if ( this.dataModelFunctionalDomain.getDataModelFunctionalDomainID() == 0 )
				{	
					strCommand = "INSERT INTO JETL_R_DM_FUNCTIONAL_DOMAIN (SHDESC, CREATED_DATE, CREATED_BY, MODIFIED_DATE, MODIFIED_BY) VALUES ( ?, ?, ?, ?, ?)";
					logger.debug(messageFormat("13.4",strCommand));

					///////////////////////////////////////////////////////////////////////////////   
					// Starts register of the actual execution 
					connSQL.setAutoCommit(false); 
					startTime   = System.currentTimeMillis();  

					// Asks the driver to return the generated DATAMODEL_FUNCTIONAL_DOMAIN_ID so
					// the record can carry its new key.
					pstmt = connSQL.prepareStatement(strCommand, new String[] {"DATAMODEL_FUNCTIONAL_DOMAIN_ID"} );  
					pstmt.setString(1, this.dataModelFunctionalDomain.getShdesc());
					pstmt.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
					pstmt.setString(3, this.strUserName);
					pstmt.setTimestamp(4, new Timestamp(System.currentTimeMillis()));
					pstmt.setString(5, this.strUserName);
					pstmt.execute();

					ResultSet rs = pstmt.getGeneratedKeys();
					// Exactly one row is inserted, so a single next() lands on its key. The ID is
					// then set on the record that was passed in.
					rs.next();
					this.dataModelFunctionalDomain.setDataModelFunctionalDomainID(rs.getInt(1));
					rs.close();
					rs = null;
					///////////////////////////////////////////////////////////////////////////////   
				}
				else
				{
					connSQL.setAutoCommit(false); 
					// Copies the row as it stands before the UPDATE into the history table, inside
					// the same uncommitted transaction.
					saveHistory(connSQL);
					
					strCommand =  
						"UPDATE JETL_R_DM_FUNCTIONAL_DOMAIN SET " + 
						"SHDESC = ?, " +
						"MODIFIED_DATE = ?, " +
						"MODIFIED_BY = ? " + 

						"WHERE DATAMODEL_FUNCTIONAL_DOMAIN_ID = ?";
	
					logger.debug(messageFormat("13.4",strCommand));
	
					///////////////////////////////////////////////////////////////////////////////   
					// Starts register of the actual execution 
					connSQL.setAutoCommit(false); 
					startTime   = System.currentTimeMillis();  
	
					pstmt = connSQL.prepareStatement(strCommand);  
					pstmt.setString(1, this.dataModelFunctionalDomain.getShdesc());
					pstmt.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
					pstmt.setString(3, this.strUserName);
					pstmt.setInt(4, this.dataModelFunctionalDomain.getDataModelFunctionalDomainID());
					pstmt.execute();

				}

				
				// Commits either the insert or the history copy together with the update.
				connSQL.commit();
				endTime     = System.currentTimeMillis();
				elapsed     = endTime - startTime;
				logger.info(messageFormat("13.5",formatDuration(elapsed)));

				///////////////////////////////////////////////////////////////////////////////   

				// Closes PreparedStatement 
				pstmt.close();

				// Closes connection
				connSQL.close();
				 
				logger.debug(messageFormat("13.6"));

			}
			finally {
				// Ensures the connection is closed (even if closed before, if the exception is thrown this property is not executed)
			    if (connSQL != null) {
			    	connSQL.close();
			    }
			}
		} catch (Exception e) {
			logger.error(messageFormat("1.32",e.toString()));
			this.dataModelFunctionalDomain.setMessage(e.toString());
		}		
		
		return this.dataModelFunctionalDomain;
	}
	
	/**
	 * Copies the stored row for the current record's ID into the history table. It keeps SHDESC
	 * and the creation columns and stamps the current time and strUserName as the modification. It
	 * runs on the caller's connection and does not commit, so the caller's commit decides. If no
	 * row has that ID, nothing is inserted. Failures are thrown to the caller's catch.
	 */
	public void saveHistory(Connection connSQL) throws Exception 
	{
		/////////////////////////////////////////////////  
		// Saves Modification History
		strCommand =   
		"INSERT INTO JETL_H_DM_FUNCTIONAL_DOMAIN "+
		"(DATAMODEL_FUNCTIONAL_DOMAIN_ID, SHDESC, CREATED_DATE, CREATED_BY, MODIFIED_DATE, MODIFIED_BY) "+
		"SELECT DATAMODEL_FUNCTIONAL_DOMAIN_ID, SHDESC, CREATED_DATE, CREATED_BY, ?, ? "+
		"FROM JETL_R_DM_FUNCTIONAL_DOMAIN "+
		"WHERE DATAMODEL_FUNCTIONAL_DOMAIN_ID = ?";	
		logger.debug(messageFormat("13.4",strCommand));
		
		PreparedStatement pstmt = connSQL.prepareStatement(strCommand); 
		
		pstmt.setTimestamp(1, new Timestamp(System.currentTimeMillis()));   
		pstmt.setString(2, this.strUserName);
		pstmt.setInt(3,    this.dataModelFunctionalDomain.getDataModelFunctionalDomainID());
		
		// Only the execute call is timed; preparing the statement is excluded.
		startTime   = System.currentTimeMillis();
		
		pstmt.execute();
		
		endTime     = System.currentTimeMillis();
		elapsed     = endTime - startTime;
		logger.info(messageFormat("13.5",formatDuration(elapsed)));
		pstmt.close();
	}
	
	/**
	 * Returns every record with only ID and SHDESC filled, ordered by SHDESC, as a JSON array. On
	 * error the rows read so far are still serialized, so a failure can look like a partial list
	 * or "[]".
	 */
	public String getAllJSON( ) {

		LinkedList<DataModelFunctionalDomain> 
		lstDataModelFunctionalDomain = new LinkedList<DataModelFunctionalDomain>();

		try(Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE);) 
		{ 
			connSQL.setAutoCommit(false);
			
			Statement stmt   = connSQL.createStatement();
			String    strSQL = "SELECT DATAMODEL_FUNCTIONAL_DOMAIN_ID, SHDESC FROM JETL_R_DM_FUNCTIONAL_DOMAIN ORDER BY SHDESC";
			ResultSet rsConexao = stmt.executeQuery(strSQL);

			while(rsConexao.next()) {
				DataModelFunctionalDomain dataModelFunctionalDomain = new DataModelFunctionalDomain();
				
				dataModelFunctionalDomain.setDataModelFunctionalDomainID( rsConexao.getInt("DATAMODEL_FUNCTIONAL_DOMAIN_ID")    );
				dataModelFunctionalDomain.setShdesc( rsConexao.getString("SHDESC")    );
				
				lstDataModelFunctionalDomain.add(dataModelFunctionalDomain);
			}
			
			rsConexao.close(); rsConexao = null;
			stmt.close(); stmt = null;
		}
		catch(Exception e) { 
			logger.error("Error - "+e.toString());
		}

		String strReturn = gson.toJson(lstDataModelFunctionalDomain);		
		return strReturn;
	}

	/**
	 * Builds a filtered query from the keys of mapJsonObj, binds their values, and returns at most
	 * maxRecords rows as a JSON array. User full names are joined in for display.
	 */
	public String getByFilterJSON( LinkedHashMap mapJsonObj ) {

		LinkedList<DataModelFunctionalDomain> 
		lstDataModelFunctionalDomain = new LinkedList<DataModelFunctionalDomain>();

		try(Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE);) 
		{ 
			connSQL.setAutoCommit(false);
			
			String strSQL = "";

			// A non-empty modifiedDate switches the source to the history table, so the search
			// runs over saved past versions. The same key also adds an equality filter in the loop
			// below.
			if ( mapJsonObj.get("modifiedDate") != null && !mapJsonObj.get("modifiedDate").toString().equals("") )
			{
				// WHERE 1=1 lets each filter be appended as " AND ..." without tracking whether it
				// is the first one.
				strSQL = "SELECT A.DATAMODEL_FUNCTIONAL_DOMAIN_ID, A.SHDESC, A.CREATED_DATE, A.CREATED_BY, A.MODIFIED_DATE, A.MODIFIED_BY, B.FULL_NAME CREATED_BY_FULL_NAME, C.FULL_NAME MODIFIED_BY_FULL_NAME FROM JETL_H_DM_FUNCTIONAL_DOMAIN A LEFT OUTER JOIN JETL_T_USER B ON A.CREATED_BY = B.LOGIN LEFT OUTER JOIN JETL_T_USER C ON A.MODIFIED_BY = C.LOGIN WHERE 1=1 ";	
			}
			else {
				strSQL = "SELECT A.DATAMODEL_FUNCTIONAL_DOMAIN_ID, A.SHDESC, A.CREATED_DATE, A.CREATED_BY, A.MODIFIED_DATE, A.MODIFIED_BY, B.FULL_NAME CREATED_BY_FULL_NAME, C.FULL_NAME MODIFIED_BY_FULL_NAME FROM JETL_R_DM_FUNCTIONAL_DOMAIN A LEFT OUTER JOIN JETL_T_USER B ON A.CREATED_BY = B.LOGIN LEFT OUTER JOIN JETL_T_USER C ON A.MODIFIED_BY = C.LOGIN WHERE 1=1 ";
			}


			// Keys other than the three handled ones add nothing, and so do null or empty values.
			for (Object strKeyJson : mapJsonObj.keySet()) {

				if ( mapJsonObj.get(strKeyJson) != null && !mapJsonObj.get(strKeyJson).toString().equals("")) {

					if ( strKeyJson.toString().equals("dataModelFunctionalDomainID") ) {
						strSQL = strSQL + " AND A.DATAMODEL_FUNCTIONAL_DOMAIN_ID = ?";
					}
					else if ( strKeyJson.toString().equals("dataModelFunctionalDomainShdesc") ) {
						strSQL = strSQL + " AND A.SHDESC LIKE ?";
					}
					else if ( strKeyJson.toString().equals("modifiedDate") ) {
						strSQL = strSQL + " AND A.MODIFIED_DATE = ?";
					}
				}
			}
			
			// For example, an ID of 7 and a Shdesc of "abc" give "... WHERE 1=1 AND
			// A.DATAMODEL_FUNCTIONAL_DOMAIN_ID = ? AND A.SHDESC LIKE ? LIMIT 100", with the order
			// following the key order.
			strSQL = strSQL + " LIMIT " + this.maxRecords;

			PreparedStatement pstmt = connSQL.prepareStatement(strSQL);
			int countParameters = 1;

			// This pass tests the same conditions as the first pass. LinkedHashMap iterates in
			// insertion order both times, so each ? receives its matching value.
			for (Object strKeyJson : mapJsonObj.keySet()) {

				if ( mapJsonObj.get(strKeyJson) != null && !mapJsonObj.get(strKeyJson).toString().equals("")) {

					if ( strKeyJson.toString().equals("dataModelFunctionalDomainID") ) {
						// A non-numeric ID throws NumberFormatException, which is caught below,
						// and the method then returns "[]".
						pstmt.setInt(countParameters++, Integer.parseInt(mapJsonObj.get(strKeyJson).toString()));
					}
					else if ( strKeyJson.toString().equals("dataModelFunctionalDomainShdesc") ) {
						// Wraps the value in % for a substring match, so "abc" becomes "%abc%".
						pstmt.setString(countParameters++, "%"+mapJsonObj.get(strKeyJson).toString()+"%");
					}
					else if ( strKeyJson.toString().equals("modifiedDate") ) {
						// Expects the "yyyy-MM-dd HH:mm:ss" shape. Any other shape throws
						// ParseException, which is caught below.
						java.util.Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(mapJsonObj.get(strKeyJson).toString());
						pstmt.setTimestamp(countParameters++, new Timestamp( date.getTime() ));
					}
				}
			}
			
			ResultSet rsConexao = pstmt.executeQuery();
			

			while(rsConexao.next()) {
				DataModelFunctionalDomain dataModelFunctionalDomain = new DataModelFunctionalDomain();
				
				dataModelFunctionalDomain.setDataModelFunctionalDomainID( rsConexao.getInt("DATAMODEL_FUNCTIONAL_DOMAIN_ID") );
				dataModelFunctionalDomain.setShdesc( rsConexao.getString("SHDESC") );

				dataModelFunctionalDomain.setCreatedDate( rsConexao.getTimestamp("CREATED_DATE") );
				dataModelFunctionalDomain.setCreatedBy( rsConexao.getString("CREATED_BY") );
				// The user joins are outer, so a login with no user row leaves the full name null
				// and the login itself is used instead.
				dataModelFunctionalDomain.setCreatedByFullName(rsConexao.getString("CREATED_BY_FULL_NAME") != null ? rsConexao.getString("CREATED_BY_FULL_NAME"): rsConexao.getString("CREATED_BY") );

				dataModelFunctionalDomain.setModifiedDate( rsConexao.getTimestamp("MODIFIED_DATE") );
				dataModelFunctionalDomain.setModifiedBy( rsConexao.getString("MODIFIED_BY") );
				dataModelFunctionalDomain.setModifiedByFullName(rsConexao.getString("MODIFIED_BY_FULL_NAME") != null ? rsConexao.getString("MODIFIED_BY_FULL_NAME"): rsConexao.getString("MODIFIED_BY") );
				
				lstDataModelFunctionalDomain.add(dataModelFunctionalDomain);
			}
			
			rsConexao.close(); rsConexao = null;
			pstmt.close(); pstmt = null;
		}
		catch(Exception e) { 
			logger.error("Error - "+e.toString());
		}

		String strReturn = gson.toJson(lstDataModelFunctionalDomain);		
		return strReturn;
	}

	/**
	 * Builds a record from the keys dataModelFunctionalDomainID, dataModelFunctionalDomainShdesc
	 * and modifiedBy, then delegates to the other save. An ID of "0" inserts. A missing key throws
	 * NullPointerException here, before any database work, and it reaches the caller.
	 */
	public DataModelFunctionalDomain save( LinkedHashMap<?, ?> mapJsonObj) {

		this.dataModelFunctionalDomain = new DataModelFunctionalDomain();

		this.dataModelFunctionalDomain.setDataModelFunctionalDomainID(Integer.parseInt(mapJsonObj.get("dataModelFunctionalDomainID").toString()));
		this.dataModelFunctionalDomain.setShdesc(mapJsonObj.get("dataModelFunctionalDomainShdesc").toString());
		this.dataModelFunctionalDomain.setModifiedBy(mapJsonObj.get("modifiedBy").toString());

		this.dataModelFunctionalDomain = save(this.dataModelFunctionalDomain);
		
		return this.dataModelFunctionalDomain;
	}

	/**
	 * Saves the row to history and deletes it, committing both together. Returns JSON for a record
	 * that holds only the ID, plus the error text on failure.
	 */
	public String delete( LinkedHashMap mapJsonObj ) {

		this.dataModelFunctionalDomain = new DataModelFunctionalDomain();
		
		// This parse runs before the try, so a missing or non-numeric ID throws to the caller
		// instead of being reported in the JSON.
		this.dataModelFunctionalDomain.setDataModelFunctionalDomainID(Integer.parseInt(mapJsonObj.get("dataModelFunctionalDomainID").toString()));

		try(Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE);) 
		{ 
			connSQL.setAutoCommit(false);
		
			// Must run before the DELETE, because afterwards the SELECT inside saveHistory would
			// find no row to copy.
			saveHistory(connSQL);

			strCommand = "DELETE FROM JETL_R_DM_FUNCTIONAL_DOMAIN WHERE DATAMODEL_FUNCTIONAL_DOMAIN_ID = ?";
			logger.debug(messageFormat("13.4",strCommand));

			// Starts register of the actual execution 
			PreparedStatement pstmt = connSQL.prepareStatement(strCommand);

			pstmt.setInt(1, this.dataModelFunctionalDomain.getDataModelFunctionalDomainID());
			
			startTime   = System.currentTimeMillis();
			pstmt.execute();

			endTime     = System.currentTimeMillis();
			elapsed     = endTime - startTime;
			logger.info(messageFormat("13.5",formatDuration(elapsed)));

			pstmt.close();

			// Logs the delete duration a second time, then restarts the clock so the commit is
			// timed on its own.
			logger.info(messageFormat("13.5",formatDuration(elapsed)));
			startTime   = System.currentTimeMillis();

			connSQL.commit();
			
			endTime     = System.currentTimeMillis();
			elapsed     = endTime - startTime;
			logger.info(messageFormat("13.5",formatDuration(elapsed)));

			// Closes PreparedStatement 
			pstmt.close();

			// Closes connection
			connSQL.close();
			 
			logger.debug(messageFormat("13.6"));
		} catch (Exception e) { 
			logger.error("Error - "+e.toString());
			this.dataModelFunctionalDomain.setMessage(e.toString());
		}

		String strReturn = gson.toJson(this.dataModelFunctionalDomain);		
		return strReturn;
	}

	/**
	 * Returns up to maxRows saved versions for one ID, newest MODIFIED_DATE first. Unlike the
	 * other readers, on error it returns the exception text rather than JSON.
	 */
	public String getModificationHistoryJSON( LinkedHashMap mapJsonObj ) {
		LinkedList<DataModelFunctionalDomainModificationHistory> lstDataModelFunctionalDomainHistoryModification = new LinkedList<DataModelFunctionalDomainModificationHistory>();

		try(Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE);) 
		{ 
			connSQL.setAutoCommit(false);
			String strSQL = "SELECT A.DATAMODEL_FUNCTIONAL_DOMAIN_ID ID, A.SHDESC NAME,A.CREATED_DATE, A.CREATED_BY, A.MODIFIED_DATE, A.MODIFIED_BY, B.FULL_NAME CREATED_BY_FULL_NAME, C.FULL_NAME MODIFIED_BY_FULL_NAME FROM JETL_H_DM_FUNCTIONAL_DOMAIN A LEFT OUTER JOIN JETL_T_USER B ON A.CREATED_BY = B.LOGIN LEFT OUTER JOIN JETL_T_USER C ON A.MODIFIED_BY = C.LOGIN WHERE A.DATAMODEL_FUNCTIONAL_DOMAIN_ID = ? ORDER BY A.MODIFIED_DATE DESC";						

			PreparedStatement pstmt = connSQL.prepareStatement(strSQL); 
			int countParameters = 1;
			// The ID is bound with setString, not setInt, taken as given from the map.
			pstmt.setString(countParameters,  mapJsonObj.get("dataModelFunctionalDomainID").toString());
	

			// A missing or non-numeric maxRows throws here, so the method returns the exception
			// text.
			int maxRows = Integer.parseInt(mapJsonObj.get("maxRows").toString());

			ResultSet rsConexao;
			rsConexao     = pstmt.executeQuery();

			// The size is checked after next(), so the loop stops once maxRows entries are
			// collected. With maxRows 2 and five rows, the two newest are returned; 0 or a
			// negative value gives "[]".
			while(rsConexao.next() && lstDataModelFunctionalDomainHistoryModification.size() < maxRows ) {
				DataModelFunctionalDomainModificationHistory dataModelFunctionalDomainModificationHistory = new DataModelFunctionalDomainModificationHistory();
				
				dataModelFunctionalDomainModificationHistory.setDataModelFunctionalDomainID( rsConexao.getInt("ID"));
				dataModelFunctionalDomainModificationHistory.setShdesc( rsConexao.getString("NAME"));

				dataModelFunctionalDomainModificationHistory.setCreatedDate(rsConexao.getTimestamp("CREATED_DATE"));
				dataModelFunctionalDomainModificationHistory.setCreatedBy(rsConexao.getString("CREATED_BY"));
				dataModelFunctionalDomainModificationHistory.setCreatedByFullName(rsConexao.getString("CREATED_BY_FULL_NAME") != null ? rsConexao.getString("CREATED_BY_FULL_NAME"): rsConexao.getString("CREATED_BY") );

				dataModelFunctionalDomainModificationHistory.setModifiedDate(rsConexao.getTimestamp("MODIFIED_DATE"));
				dataModelFunctionalDomainModificationHistory.setModifiedBy(rsConexao.getString("MODIFIED_BY"));
				dataModelFunctionalDomainModificationHistory.setModifiedByFullName(rsConexao.getString("MODIFIED_BY_FULL_NAME") != null ? rsConexao.getString("MODIFIED_BY_FULL_NAME"): rsConexao.getString("MODIFIED_BY") );

				lstDataModelFunctionalDomainHistoryModification.add(dataModelFunctionalDomainModificationHistory);
			}

			rsConexao.close(); rsConexao = null;
			pstmt.close(); pstmt = null;
		}
		catch(Exception e) { 
			logger.error("Error - "+e.toString());
			return e.toString();
		}

		String strReturn = gson.toJson(lstDataModelFunctionalDomainHistoryModification);		
		return strReturn;
	}

}
