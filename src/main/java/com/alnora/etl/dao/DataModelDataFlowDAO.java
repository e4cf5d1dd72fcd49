/*
 * Reads and writes the data flow rows of a data model through JDBC, keeps a history table of
 * earlier versions, and asks a core server to reload its menu after each change. An update through
 * save, saveDiagram or delete opens its own connection with auto-commit off. It first copies the
 * current row into the history table through saveHistory, then runs its own statement and commits,
 * so the snapshot and the change commit together; inserting a new flow takes no snapshot. After
 * the commit, each write calls reloadMenu, which runs a short line-and-object exchange over a
 * socket; its result is only logged. The read methods build SQL against the current table, or
 * against the history table when a modifiedDate filter is given, and return the rows as a JSON
 * array. The fields dataModelDataFlow, strCommand and the timing values are shared working state,
 * so saveHistory relies on the caller having set dataModelDataFlow first.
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
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.UnknownHostException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;

public class DataModelDataFlowDAO {
	
	/**
	 * Connection settings; the constructor reads homeDir, jetl-core-hostname and porta from this
	 * map, and every method passes it and its homeDir entry on to jUtils.getConnection.
	 */
	HashMap<String,String> mapConnection = null;
	/**
	 * User name written into CREATED_BY and MODIFIED_BY by every write and compared with the lock
	 * owner in save; the constructor always replaces this default.
	 */
	String strUserName = "JETL";
	String strHomeDir = "";
	Logger logger = new Logger();
	/**
	 * strCommand, startTime, endTime and elapsed are working values shared by all methods, so each
	 * call overwrites what the previous one left; saveHistory resets startTime, which is why save
	 * sets it again after calling it.
	 */
	String strCommand;
	long startTime;
	long endTime;
	long elapsed;
	/**
	 * The flow being written. Every write sets it first so saveHistory can read its DATA_FLOW_ID,
	 * and it is returned to the caller with any error text in its message.
	 */
	DataModelDataFlow dataModelDataFlow;
	JiangUtils jUtils;
	String strMessage = "";
	/**
	 * Serializes result lists to JSON; Date values are written with this pattern, which gives
	 * date, time with milliseconds and a zone offset.
	 */
	Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX").create();
	/**
	 * Core server host and port used by reloadMenu. The constructor overwrites these defaults, so
	 * if the map lacks porta the port becomes null and reloadMenu fails at parseInt and returns
	 * false.
	 */
	String strServidor = "localhost";
	String strPort = "4444";
	/**
	 * Row cap for getByFilterJSON, appended to its SQL as a LIMIT clause.
	 */
	int maxRecords = 100;
	

	/**
	 * Throws NullPointerException when mapConnection is null, because it reads homeDir from the
	 * map while building jUtils.
	 */
	public DataModelDataFlowDAO(HashMap<String,String> mapConnection,String strUserName) {
		this.mapConnection = mapConnection;
		this.strUserName = strUserName;
		this.jUtils = new JiangUtils(this.mapConnection,this.strUserName, true, this.mapConnection.get("homeDir"),false);
		this.strServidor = mapConnection.get("jetl-core-hostname");
		this.strPort = mapConnection.get("porta");
	}
	
	/**
	 * Inserts when getDataFlowID() is 0 and otherwise updates the row with that ID, then commits
	 * and asks the core server to reload the menu. Any exception, including a lock held by another
	 * user, is caught. It is logged and its toString is put into the returned object's message, so
	 * callers must check that field rather than expect a throw.
	 */
	public DataModelDataFlow save(DataModelDataFlow _dataModelDataFlow) {
		this.dataModelDataFlow = _dataModelDataFlow;
		// Each call opens its own connection; try-with-resources closes it even when a statement
		// fails, while the explicit close further down runs only on success.
		try (Connection connSQL = this.jUtils.getConnection(0,mapConnection,mapConnection.get("homeDir"),Integer.MIN_VALUE);) {
			logger.debug(JiangUtilsV2.messageFormat("13.1"));
			PreparedStatement pstmt;
			if (this.dataModelDataFlow.getDataFlowID() == 0) {
				// Vamos inserir um novo.
				this.strCommand = "INSERT INTO JETL_T_DM_DATA_FLOW (DATA_FLOW_NAME, DATA_FLOW_TYPE_ID, DIAGRAM_XML, SOURCE_DATA_FLOW_ID, PHYSICAL_MODEL_ID, CREATED_DATE, CREATED_BY, MODIFIED_DATE, MODIFIED_BY) VALUES ( ?, ?, ?, ?, ?, ?, ?, ?, ?)";
				logger.debug(JiangUtilsV2.messageFormat("13.4",this.strCommand));
				// Auto-commit is off so the insert and the commit below form one transaction.
				connSQL.setAutoCommit(false);
				this.startTime = System.currentTimeMillis();
				// Naming DATA_FLOW_ID as the generated key column lets getGeneratedKeys return the
				// new ID.
				pstmt = connSQL.prepareStatement(strCommand, new String[]{"DATA_FLOW_ID"});
				pstmt.setString(1, this.dataModelDataFlow.getDataFlowName());
				pstmt.setInt(2, this.dataModelDataFlow.getDataFlowTypeID());
				pstmt.setString(3, this.dataModelDataFlow.getDiagramXml());
				pstmt.setInt(4, this.dataModelDataFlow.getSourceDataFlowID());
				pstmt.setInt(5, this.dataModelDataFlow.getPhysicalModelID());
				// Created and modified stamps both take the current time and both owners take the
				// current user, so a new row starts with matching created and modified fields.
				pstmt.setTimestamp(6, new Timestamp(System.currentTimeMillis()));
				pstmt.setString(7, this.strUserName);
				pstmt.setTimestamp(8, new Timestamp(System.currentTimeMillis()));
				pstmt.setString(9, this.strUserName);
				pstmt.execute();
				// The key read here is written back into the object, so the returned flow carries
				// its new ID; a second save of the same object then takes the update branch.
				ResultSet rs = pstmt.getGeneratedKeys();
				rs.next();
				this.dataModelDataFlow.setDataFlowID(rs.getInt(1));
				rs.close();
				rs = null;
	
				
			} else {
				// Vamos alterar um existente.
				String strLockedUser = "";
				// An empty lock value lets the update proceed; otherwise the text before the
				// ||JETL|| separator is compared case-insensitively with the current user.
				// Example: a lock value of user1||JETL||x with user USER1 passes, while
				// user2||JETL||x raises an exception whose message holds the lock text and the
				// previous name.
				strLockedUser = jUtils.checkObjectLockByObjectId(this.dataModelDataFlow.getDataFlowID(), true, "DATAMODEL_DATA_FLOW");
				logger.debug("lockedUser: " + strLockedUser);
				logger.debug("userName: " + this.strUserName);
				if (!strLockedUser.toLowerCase().equals("") && !strLockedUser.split("\\|\\|JETL\\|\\|")[0].toLowerCase().equals(this.strUserName.toLowerCase())) {
					String msg = JiangUtilsV2.messageFormat("13.9",new String[] {JiangUtilsV2.messageFormat("13.15"),strLockedUser,dataModelDataFlow.getDataFlowPreviousName()});
					throw new Exception(msg);
				}				
				connSQL.setAutoCommit(false);
				// The history snapshot is taken before the UPDATE on the same connection, so it
				// captures the row's previous values and commits or is lost together with the
				// update.
				saveHistory(connSQL);
				this.strCommand = "UPDATE JETL_T_DM_DATA_FLOW SET DATA_FLOW_NAME = ?, DATA_FLOW_TYPE_ID = ?, DIAGRAM_XML = ?, SOURCE_DATA_FLOW_ID = ?, PHYSICAL_MODEL_ID = ?, MODIFIED_DATE = ?, MODIFIED_BY = ? WHERE DATA_FLOW_ID = ?";
				logger.debug(JiangUtilsV2.messageFormat("13.4",this.strCommand));
				connSQL.setAutoCommit(false);
				// Timing restarts here because saveHistory reset startTime, so the logged duration
				// covers preparing, running and committing the update plus the menu reload.
				this.startTime = System.currentTimeMillis();
				pstmt = connSQL.prepareStatement(strCommand);
				pstmt.setString(1, this.dataModelDataFlow.getDataFlowName());
				pstmt.setInt(2, this.dataModelDataFlow.getDataFlowTypeID());
				pstmt.setString(3, this.dataModelDataFlow.getDiagramXml());
				pstmt.setInt(4, this.dataModelDataFlow.getSourceDataFlowID());
				pstmt.setInt(5, this.dataModelDataFlow.getPhysicalModelID());
				pstmt.setTimestamp(6, new Timestamp(System.currentTimeMillis()));
				pstmt.setString(7, this.strUserName);
				// The WHERE key is the eighth parameter; the update leaves CREATED_DATE and
				// CREATED_BY untouched.
				pstmt.setInt(8, this.dataModelDataFlow.getDataFlowID());
				pstmt.execute();
			}
			// The commit comes before the menu reload, so a failed reload never undoes the saved
			// change; reloadMenu catches its own errors and its boolean is not used here.
			connSQL.commit();				
			this.reloadMenu(this.strUserName);
			this.endTime   = System.currentTimeMillis();
			this.elapsed = (this.endTime - this.startTime);
			logger.info(JiangUtilsV2.messageFormat("13.5",JiangUtilsV2.formatDuration(this.elapsed)));
			pstmt.close();
			connSQL.close();
			logger.debug(JiangUtilsV2.messageFormat("13.6"));
		} catch (Exception ex) {
			// The returned object still holds the caller's values; for an insert that failed
			// before getGeneratedKeys, its ID stays 0.
			logger.error(JiangUtilsV2.messageFormat("1.32",ex.toString()));		
			this.dataModelDataFlow.setMessage(ex.toString());
		}
		return this.dataModelDataFlow;
	}
	
	/**
	 * Copies the current row of the flow held in dataModelDataFlow into JETL_H_DM_DATA_FLOW,
	 * keeping its created fields but stamping MODIFIED_DATE with now and MODIFIED_BY with the
	 * current user. It neither commits nor closes the connection, so the caller decides whether
	 * the snapshot persists. If no row has that ID, the INSERT ... SELECT adds nothing and raises
	 * no error; exceptions propagate to the caller.
	 */
	public void saveHistory(Connection connSQL) throws Exception {
		
		this.strCommand = "INSERT INTO JETL_H_DM_DATA_FLOW (DATA_FLOW_ID, DATA_FLOW_NAME, DIAGRAM_XML, DATA_FLOW_TYPE_ID, SOURCE_DATA_FLOW_ID, PHYSICAL_MODEL_ID, CREATED_DATE, CREATED_BY, MODIFIED_DATE, MODIFIED_BY) SELECT DATA_FLOW_ID, DATA_FLOW_NAME, DIAGRAM_XML, DATA_FLOW_TYPE_ID, SOURCE_DATA_FLOW_ID, PHYSICAL_MODEL_ID, CREATED_DATE, CREATED_BY, ?, ? FROM JETL_T_DM_DATA_FLOW WHERE DATA_FLOW_ID = ?";
		logger.debug(JiangUtilsV2.messageFormat("13.4",this.strCommand));
		PreparedStatement pstmt = connSQL.prepareStatement(strCommand);
		pstmt.setTimestamp(1, new Timestamp(System.currentTimeMillis()));
		pstmt.setString(2, this.strUserName);
		// The ID comes from the shared field, so callers must set dataModelDataFlow before
		// calling.
		pstmt.setInt(3, this.dataModelDataFlow.getDataFlowID());
		this.startTime = System.currentTimeMillis();
		pstmt.execute();
		this.endTime   = System.currentTimeMillis();
		this.elapsed = (this.endTime - this.startTime);
		logger.info(JiangUtilsV2.messageFormat("13.5",JiangUtilsV2.formatDuration(this.elapsed)));
		pstmt.close();
	}	
	
	/**
	 * Returns every data flow ordered by name as a JSON array, with no row limit. On any failure
	 * the error is logged and the rows gathered so far are serialized, so an empty array may mean
	 * either no flows or a failed query.
	 */
	public String getAllJSON() {
		
		LinkedList<DataModelDataFlow> lstDataModelDataFlow = new LinkedList<DataModelDataFlow>();
		DataModelDataFlow dataModelDataFlow;
		
		try (Connection connSQL = this.jUtils.getConnection(0,mapConnection,mapConnection.get("homeDir"),Integer.MIN_VALUE);) {
			connSQL.setAutoCommit(false);
			
			Statement stmt = connSQL.createStatement();
			// The LEFT OUTER JOINs keep flows whose users, type, source flow or physical model are
			// missing; those columns then come back null and are replaced below with empty strings
			// or the login. The lock join takes only locks whose object type has SHDESC
			// DATAMODEL_DATA_FLOW.
			String strSQL = "SELECT A.DATA_FLOW_ID, A.DATA_FLOW_NAME, A.DATA_FLOW_TYPE_ID, F.SHDESC DATA_FLOW_TYPE, A.DIAGRAM_XML, A.SOURCE_DATA_FLOW_ID, G.DATA_FLOW_NAME SOURCE_DATA_FLOW, A.PHYSICAL_MODEL_ID, H.PHYSICAL_MODEL_NAME, CASE WHEN D.OBJECT_ID IS NOT NULL THEN 'Y' ELSE 'N' END FLG_LOCKED, A.CREATED_DATE, A.CREATED_BY, A.MODIFIED_DATE, A.MODIFIED_BY, B.FULL_NAME CREATED_BY_FULL_NAME, C.FULL_NAME MODIFIED_BY_FULL_NAME FROM JETL_T_DM_DATA_FLOW A LEFT OUTER JOIN JETL_T_USER B ON A.CREATED_BY = B.LOGIN LEFT OUTER JOIN JETL_T_USER C ON A.MODIFIED_BY = C.LOGIN LEFT OUTER JOIN JETL_T_OBJECT_LOCK D ON A.DATA_FLOW_ID = D.OBJECT_ID AND D.OBJECT_TYPE_ID = (SELECT E.OBJECT_TYPE_ID FROM JETL_R_OBJECT_TYPE E WHERE E.SHDESC = 'DATAMODEL_DATA_FLOW') LEFT OUTER JOIN JETL_R_DATA_FLOW_TYPE F ON A.DATA_FLOW_TYPE_ID = F.DATA_FLOW_TYPE_ID LEFT OUTER JOIN JETL_T_DM_DATA_FLOW G ON A.SOURCE_DATA_FLOW_ID = G.DATA_FLOW_ID LEFT OUTER JOIN JETL_T_DM_PHYSICAL_MODEL H ON A.PHYSICAL_MODEL_ID = H.PHYSICAL_MODEL_ID WHERE 1=1 ORDER BY A.DATA_FLOW_NAME";
			
			ResultSet rsConexao = stmt.executeQuery(strSQL);
			while (rsConexao.next()) {
				dataModelDataFlow = new DataModelDataFlow();
				dataModelDataFlow.setDataFlowID(rsConexao.getInt("DATA_FLOW_ID"));
				dataModelDataFlow.setDataFlowName(rsConexao.getString("DATA_FLOW_NAME"));
				dataModelDataFlow.setDataFlowTypeID(rsConexao.getInt("DATA_FLOW_TYPE_ID"));
				dataModelDataFlow.setDataFlowType(rsConexao.getString("DATA_FLOW_TYPE"));
				// Null XML, source name and model name become empty strings, so these fields
				// appear in the JSON as empty strings; Gson skips null fields by default.
				dataModelDataFlow.setDiagramXml(rsConexao.getString("DIAGRAM_XML") != null ? rsConexao.getString("DIAGRAM_XML") : "" );
				// getInt yields 0 for a NULL SOURCE_DATA_FLOW_ID or PHYSICAL_MODEL_ID.
				dataModelDataFlow.setSourceDataFlowID(rsConexao.getInt("SOURCE_DATA_FLOW_ID"));
				dataModelDataFlow.setSourceDataFlow(rsConexao.getString("SOURCE_DATA_FLOW") != null ? rsConexao.getString("SOURCE_DATA_FLOW") : "" );
				dataModelDataFlow.setPhysicalModelID(rsConexao.getInt("PHYSICAL_MODEL_ID"));
				dataModelDataFlow.setPhysicalModel(rsConexao.getString("PHYSICAL_MODEL_NAME") != null ? rsConexao.getString("PHYSICAL_MODEL_NAME") : "" );
				dataModelDataFlow.setCreatedDate(rsConexao.getTimestamp("CREATED_DATE"));
				dataModelDataFlow.setCreatedBy(rsConexao.getString("CREATED_BY"));
				// The full name falls back to the login when the user join finds no row or an
				// empty FULL_NAME.
				dataModelDataFlow.setCreatedByFullName(rsConexao.getString("CREATED_BY_FULL_NAME") != null && !(rsConexao.getString("CREATED_BY_FULL_NAME").equals("")) ? rsConexao.getString("CREATED_BY_FULL_NAME") : rsConexao.getString("CREATED_BY"));
				dataModelDataFlow.setModifiedDate(rsConexao.getTimestamp("MODIFIED_DATE"));
				dataModelDataFlow.setModifiedBy(rsConexao.getString("MODIFIED_BY"));
				dataModelDataFlow.setModifiedByFullName(rsConexao.getString("MODIFIED_BY_FULL_NAME") != null && !(rsConexao.getString("MODIFIED_BY_FULL_NAME").equals("")) ? rsConexao.getString("MODIFIED_BY_FULL_NAME") : rsConexao.getString("MODIFIED_BY"));
				lstDataModelDataFlow.add(dataModelDataFlow);
			}
			rsConexao.close();
			rsConexao = null;		
			stmt.close();
			stmt = null;
		} catch (Exception ex) {
			logger.error("Error - " + ex.toString());
		}
		String strReturn = gson.toJson(lstDataModelDataFlow);
		return strReturn;		
	}	

	/**
	 * Returns up to maxRecords data flows matching the non-empty entries of mapJsonObj as a JSON
	 * array. The recognized keys are dataFlowID, dataFlowName, dataFlowTypeID, sourceDataFlowID,
	 * physicalModelID and modifiedDate, and other keys are ignored. An empty map returns up to
	 * maxRecords rows in whatever order the database gives, since no ORDER BY is added.
	 */
	public String getByFilterJSON(LinkedHashMap mapJsonObj) {
		
		LinkedList<DataModelDataFlow> lstDataModelDataFlow = new LinkedList<DataModelDataFlow>();
		DataModelDataFlow dataModelDataFlow;
		
		try (Connection connSQL = this.jUtils.getConnection(0,mapConnection,mapConnection.get("homeDir"),Integer.MIN_VALUE);) {
			connSQL.setAutoCommit(false);
			
			String strSQL = "";
			// A non-empty modifiedDate switches the source to the history table, so the search
			// finds the snapshot stamped at exactly that time instead of the current row.
			if ( mapJsonObj.get("modifiedDate") != null && !mapJsonObj.get("modifiedDate").toString().equals("") ) {
				strSQL = "SELECT A.DATA_FLOW_ID, A.DATA_FLOW_NAME, A.DATA_FLOW_TYPE_ID, A.DIAGRAM_XML, F.SHDESC DATA_FLOW_TYPE, A.SOURCE_DATA_FLOW_ID, G.DATA_FLOW_NAME SOURCE_DATA_FLOW, A.PHYSICAL_MODEL_ID, H.PHYSICAL_MODEL_NAME, CASE WHEN D.OBJECT_ID IS NOT NULL THEN 'Y' ELSE 'N' END FLG_LOCKED, A.CREATED_DATE, A.CREATED_BY, A.MODIFIED_DATE, A.MODIFIED_BY, B.FULL_NAME CREATED_BY_FULL_NAME, C.FULL_NAME MODIFIED_BY_FULL_NAME FROM JETL_H_DM_DATA_FLOW A LEFT OUTER JOIN JETL_T_USER B ON A.CREATED_BY = B.LOGIN LEFT OUTER JOIN JETL_T_USER C ON A.MODIFIED_BY = C.LOGIN LEFT OUTER JOIN JETL_T_OBJECT_LOCK D ON A.DATA_FLOW_ID = D.OBJECT_ID AND D.OBJECT_TYPE_ID = (SELECT E.OBJECT_TYPE_ID FROM JETL_R_OBJECT_TYPE E WHERE E.SHDESC = 'DATAMODEL_DATA_FLOW') LEFT OUTER JOIN JETL_R_DATA_FLOW_TYPE F ON A.DATA_FLOW_TYPE_ID = F.DATA_FLOW_TYPE_ID LEFT OUTER JOIN JETL_T_DM_DATA_FLOW G ON A.SOURCE_DATA_FLOW_ID = G.DATA_FLOW_ID LEFT OUTER JOIN JETL_T_DM_PHYSICAL_MODEL H ON A.PHYSICAL_MODEL_ID = H.PHYSICAL_MODEL_ID WHERE 1=1 ";
			} else {
				strSQL = "SELECT A.DATA_FLOW_ID, A.DATA_FLOW_NAME, A.DATA_FLOW_TYPE_ID, A.DIAGRAM_XML, F.SHDESC DATA_FLOW_TYPE, A.SOURCE_DATA_FLOW_ID, G.DATA_FLOW_NAME SOURCE_DATA_FLOW, A.PHYSICAL_MODEL_ID, H.PHYSICAL_MODEL_NAME, CASE WHEN D.OBJECT_ID IS NOT NULL THEN 'Y' ELSE 'N' END FLG_LOCKED, A.CREATED_DATE, A.CREATED_BY, A.MODIFIED_DATE, A.MODIFIED_BY, B.FULL_NAME CREATED_BY_FULL_NAME, C.FULL_NAME MODIFIED_BY_FULL_NAME FROM JETL_T_DM_DATA_FLOW A LEFT OUTER JOIN JETL_T_USER B ON A.CREATED_BY = B.LOGIN LEFT OUTER JOIN JETL_T_USER C ON A.MODIFIED_BY = C.LOGIN LEFT OUTER JOIN JETL_T_OBJECT_LOCK D ON A.DATA_FLOW_ID = D.OBJECT_ID AND D.OBJECT_TYPE_ID = (SELECT E.OBJECT_TYPE_ID FROM JETL_R_OBJECT_TYPE E WHERE E.SHDESC = 'DATAMODEL_DATA_FLOW') LEFT OUTER JOIN JETL_R_DATA_FLOW_TYPE F ON A.DATA_FLOW_TYPE_ID = F.DATA_FLOW_TYPE_ID LEFT OUTER JOIN JETL_T_DM_DATA_FLOW G ON A.SOURCE_DATA_FLOW_ID = G.DATA_FLOW_ID LEFT OUTER JOIN JETL_T_DM_PHYSICAL_MODEL H ON A.PHYSICAL_MODEL_ID = H.PHYSICAL_MODEL_ID WHERE 1=1 ";
			}
			
			// This loop and the binding loop below walk the same map in the same order with the
			// same conditions, so the Nth placeholder added here is the Nth value bound there; any
			// new filter must be added to both. Example: {dataFlowName: sales, dataFlowTypeID: 0,
			// physicalModelID: 3} adds NAME LIKE ? and PHYSICAL_MODEL_ID = ? and skips the type,
			// because 0 means no filter.
			for (Object strKeyJson : mapJsonObj.keySet()) {
				if (mapJsonObj.get(strKeyJson) != null && !mapJsonObj.get(strKeyJson).toString().equals("")) {
					// dataFlowID has no zero check, so a value of 0 filters on DATA_FLOW_ID = 0.
					if (strKeyJson.toString().equals("dataFlowID")) {
						strSQL = strSQL + " AND A.DATA_FLOW_ID = ?";
					} else if (strKeyJson.toString().equals("dataFlowName")) {
						strSQL = strSQL + " AND A.DATA_FLOW_NAME LIKE ?";
					} else if (strKeyJson.toString().equals("dataFlowTypeID") && !mapJsonObj.get(strKeyJson).toString().equals("") && !mapJsonObj.get(strKeyJson).toString().equals("0")) {						
						strSQL = strSQL + " AND A.DATA_FLOW_TYPE_ID = ?";
					} else if (strKeyJson.toString().equals("sourceDataFlowID") && !mapJsonObj.get(strKeyJson).toString().equals("") && !mapJsonObj.get(strKeyJson).toString().equals("0")) {
						strSQL = strSQL + " AND A.SOURCE_DATA_FLOW_ID = ?";
					} else if (strKeyJson.toString().equals("physicalModelID") && !mapJsonObj.get(strKeyJson).toString().equals("") && !mapJsonObj.get(strKeyJson).toString().equals("0")) {
						strSQL = strSQL + " AND A.PHYSICAL_MODEL_ID = ?";
					} else if (strKeyJson.toString().equals("modifiedDate")) {
						strSQL = strSQL + " AND A.MODIFIED_DATE = ?";
					}
				}
			}			
			// Only the fixed maxRecords number is concatenated here; every filter value goes
			// through a placeholder.
			strSQL = strSQL + " LIMIT " + this.maxRecords;
			PreparedStatement pstmt = connSQL.prepareStatement(strSQL);
			// countParameters holds the next placeholder index, starting at 1 as JDBC requires.
			int countParameters = 1;
			for (Object strKeyJson : mapJsonObj.keySet()) {
				if (mapJsonObj.get(strKeyJson) != null && !mapJsonObj.get(strKeyJson).toString().equals("")) {
					if (strKeyJson.toString().equals("dataFlowID")) {
						// Values are read through toString, so numeric filters must render as
						// plain digits; a value such as 3.0 makes parseInt throw, and the catch
						// below then returns an empty array.
						pstmt.setInt(countParameters, Integer.parseInt(mapJsonObj.get(strKeyJson).toString()));
						countParameters++;						
					} else if (strKeyJson.toString().equals("dataFlowName")) {
						// The name is wrapped in % on both sides, so it matches any name
						// containing the text; a % or _ inside the text also acts as a LIKE
						// wildcard.
						pstmt.setString(countParameters,"%" + mapJsonObj.get(strKeyJson).toString() + "%");
						countParameters++;						
					} else if (strKeyJson.toString().equals("dataFlowTypeID") && !mapJsonObj.get(strKeyJson).toString().equals("") && !mapJsonObj.get(strKeyJson).toString().equals("0")) {						
						pstmt.setInt(countParameters, Integer.parseInt(mapJsonObj.get(strKeyJson).toString()));
						countParameters++;						
					} else if (strKeyJson.toString().equals("sourceDataFlowID") && !mapJsonObj.get(strKeyJson).toString().equals("") && !mapJsonObj.get(strKeyJson).toString().equals("0")) {						
						pstmt.setInt(countParameters, Integer.parseInt(mapJsonObj.get(strKeyJson).toString()));
						countParameters++;						
					} else if (strKeyJson.toString().equals("physicalModelID") && !mapJsonObj.get(strKeyJson).toString().equals("") && !mapJsonObj.get(strKeyJson).toString().equals("0")) {						
						pstmt.setInt(countParameters, Integer.parseInt(mapJsonObj.get(strKeyJson).toString()));
						countParameters++;						
					} else if (strKeyJson.toString().equals("modifiedDate")) {
						// The date must follow the yyyy-MM-dd HH:mm:ss pattern and is read in the
						// JVM's default time zone; a ParseException is caught below and yields an
						// empty array. The column is compared with =, so only a snapshot stamped
						// at exactly that time matches.
						pstmt.setTimestamp(countParameters,new Timestamp(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(mapJsonObj.get(strKeyJson).toString()).getTime()));
						countParameters++;					}					
				}
			}

			ResultSet rsConexao = pstmt.executeQuery();
			int countRecords = 0;
			while (rsConexao.next()) {
				dataModelDataFlow = new DataModelDataFlow();
				dataModelDataFlow.setDataFlowID(rsConexao.getInt("DATA_FLOW_ID"));
				dataModelDataFlow.setDataFlowName(rsConexao.getString("DATA_FLOW_NAME"));
				// FLG_LOCKED is Y when a lock row exists for the flow and N otherwise.
				dataModelDataFlow.setFlgLocked(rsConexao.getString("FLG_LOCKED"));				
				dataModelDataFlow.setDataFlowTypeID(rsConexao.getInt("DATA_FLOW_TYPE_ID"));
				dataModelDataFlow.setDataFlowType(rsConexao.getString("DATA_FLOW_TYPE") != null ? rsConexao.getString("DATA_FLOW_TYPE") : "" );
				dataModelDataFlow.setDiagramXml(rsConexao.getString("DIAGRAM_XML") != null ? rsConexao.getString("DIAGRAM_XML") : "" );
				dataModelDataFlow.setSourceDataFlowID(rsConexao.getInt("SOURCE_DATA_FLOW_ID"));
				dataModelDataFlow.setSourceDataFlow(rsConexao.getString("SOURCE_DATA_FLOW") != null ? rsConexao.getString("SOURCE_DATA_FLOW") : "" );
				dataModelDataFlow.setPhysicalModelID(rsConexao.getInt("PHYSICAL_MODEL_ID"));
				dataModelDataFlow.setPhysicalModel(rsConexao.getString("PHYSICAL_MODEL_NAME") != null ? rsConexao.getString("PHYSICAL_MODEL_NAME") : "" );
				dataModelDataFlow.setCreatedDate(rsConexao.getTimestamp("CREATED_DATE"));
				dataModelDataFlow.setCreatedBy(rsConexao.getString("CREATED_BY"));
				dataModelDataFlow.setCreatedByFullName(rsConexao.getString("CREATED_BY_FULL_NAME") != null && !(rsConexao.getString("CREATED_BY_FULL_NAME").equals("")) ? rsConexao.getString("CREATED_BY_FULL_NAME") : rsConexao.getString("CREATED_BY"));
				dataModelDataFlow.setModifiedDate(rsConexao.getTimestamp("MODIFIED_DATE"));
				dataModelDataFlow.setModifiedBy(rsConexao.getString("MODIFIED_BY"));
				dataModelDataFlow.setModifiedByFullName(rsConexao.getString("MODIFIED_BY_FULL_NAME") != null && !(rsConexao.getString("MODIFIED_BY_FULL_NAME").equals("")) ? rsConexao.getString("MODIFIED_BY_FULL_NAME") : rsConexao.getString("MODIFIED_BY"));
				lstDataModelDataFlow.add(dataModelDataFlow);
				countRecords++;
				// The counter stops reading after more than maxRecords rows; with the LIMIT clause
				// the result already holds at most maxRecords rows.
				if (countRecords>this.maxRecords) {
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
		String strReturn = gson.toJson(lstDataModelDataFlow);
		return strReturn;		
	}	

	/**
	 * Asks the core server at strServidor:strPort to reload the menu for strUserName and returns
	 * true only when the final reply is RELOAD_MENU_OK. The exchange reads a greeting line, sends
	 * the client version and reads a String reply. On VERSAO_OK it sends RELOAD_MENU, and on
	 * COMANDO_ACEITO it sends the user followed by ||N and reads the last reply. Every failure is
	 * caught and logged, and the method returns false.
	 */
	public boolean reloadMenu(String strUserName) {
		Socket clientSocket = null;
		String fromServer = "";
		String fromUser = ""; 
		// This local shadows the strMessage field; it ends up holding the last server reply or an
		// error text, and only that value decides the result.
		String strMessage = "";
		
		try
		{
			// Integer.parseInt throws NumberFormatException for a null or non-numeric port, which
			// falls into the generic catch and returns false.
			clientSocket = new Socket(strServidor, Integer.parseInt(strPort));
			
			// Autoflush is on, so each println reaches the server immediately; the reply reads
			// that follow depend on this.
			PrintWriter out = new PrintWriter(clientSocket.getOutputStream(), true);
			BufferedReader in = new BufferedReader(new InputStreamReader(
					clientSocket.getInputStream()));
			// Creating the ObjectInputStream reads the serialization stream header, so this line
			// blocks until the server has written it. resolveClass admits only java.lang.String,
			// so any other class or any proxy in a reply fails with InvalidClassException; that is
			// an IOException and lands in the IOException catch.
			ObjectInputStream ois = new ObjectInputStream(clientSocket.getInputStream()) {
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
					if (!String.class.getName().equals(desc.getName())) {
						throw new InvalidClassException(desc.getName(), "Unexpected class in server response");
					}
					return super.resolveClass(desc);
				}

				@Override
				protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
					throw new InvalidClassException("Unexpected proxy class in server response");
				}
			};
			// Ler mensagem do servidor
			fromServer = in.readLine();
			logger.info(JiangUtilsV2.messageFormat("12.1"));
			
			// The client version is sent first, and the server must answer VERSAO_OK, alone or as
			// the first ||-separated field such as VERSAO_OK||extra, before any command is sent.
			fromUser = JiangConstants.strVersion;
			logger.info(JiangUtilsV2.messageFormat("12.2",fromUser));
			out.println(fromUser);
			fromServer = (String) ois.readObject();
			logger.info(JiangUtilsV2.messageFormat("12.3",fromServer));
			// The null check guards the comparisons, since readObject can return null. Any other
			// reply skips the command, stays as the final message and makes the method return
			// false.
			if (fromServer != null && (fromServer.equals("VERSAO_OK") || fromServer.split("\\|\\|")[0].equals("VERSAO_OK") )) {
				fromUser = "RELOAD_MENU";
				logger.info(JiangUtilsV2.messageFormat("12.2",fromUser));
				out.println(fromUser);
				fromServer = (String) ois.readObject();
				logger.info(JiangUtilsV2.messageFormat("12.3",fromServer));
				// A null reply here throws NullPointerException, which the generic catch handles;
				// any reply other than COMANDO_ACEITO becomes the final message, and the result is
				// false.
				if (fromServer.equals("COMANDO_ACEITO")) {
					fromUser = strUserName + "||N";
					logger.info(JiangUtilsV2.messageFormat("12.2",fromUser));
					out.println(fromUser);
					fromServer = (String) ois.readObject();
					logger.info(JiangUtilsV2.messageFormat("12.3",fromServer));
				}
			}
			ois.close();
			out.close();
			in.close();	
			
			// Example: the replies VERSAO_OK, COMANDO_ACEITO and RELOAD_MENU_OK leave
			// RELOAD_MENU_OK here, and the method returns true.
			strMessage = fromServer;
		}
		catch (UnknownHostException ex) {
	
			strMessage = JiangUtilsV2.messageFormat("12.8",strServidor);
			logger.error(strMessage);
		} catch (IOException ex) {      
		
			strMessage = JiangUtilsV2.messageFormat("12.11",strServidor);
			logger.error(strMessage);    
		} catch (Exception ex) {
		
			strMessage = JiangUtilsV2.messageFormat("12.11",strServidor);
			logger.error(strMessage);    
		} finally {
		
			try
			{   
				// The socket is closed in finally so it is released on every path; a failure while
				// closing replaces the message and makes the result false even after a good
				// exchange.
				if (clientSocket != null)	
					clientSocket.close();
			} catch (IOException ex) {
				logger.error(JiangUtilsV2.messageFormat("12.10"));
				strMessage = JiangUtilsV2.messageFormat("1.32",ex.toString());
				logger.error(strMessage);
			}
		}

		// The result depends only on the text left in strMessage, so error texts and unexpected
		// replies all return false.
		if (strMessage.equals("RELOAD_MENU_OK")) {
			return true;
		} else {
			logger.error(JiangUtilsV2.messageFormat("12.14"));
			return false;
		}
		
	}	
	
	/**
	 * Builds a flow from the JSON map and hands it to save(DataModelDataFlow), so dataFlowID 0
	 * inserts and any other ID updates. dataFlowID, dataFlowName, dataFlowTypeID and modifiedBy
	 * must be present. A missing one throws NullPointerException, and a non-numeric ID throws
	 * NumberFormatException; both happen before the guarded save and reach the caller directly.
	 */
	public DataModelDataFlow save(LinkedHashMap<?, ?> mapJsonObj) {
	
		this.dataModelDataFlow = new DataModelDataFlow();
		this.dataModelDataFlow.setDataFlowID(Integer.parseInt(mapJsonObj.get("dataFlowID").toString()));
		this.dataModelDataFlow.setDataFlowName(mapJsonObj.get("dataFlowName").toString());
		this.dataModelDataFlow.setDataFlowTypeID(Integer.parseInt(mapJsonObj.get("dataFlowTypeID").toString()));
		// The diagram comes from the dataFlowDiagramXml key; a missing key saves an empty string.
		this.dataModelDataFlow.setDiagramXml(mapJsonObj.get("dataFlowDiagramXml") != null ? mapJsonObj.get("dataFlowDiagramXml").toString() : "" );
		// A missing sourceDataFlowID or physicalModelID becomes 0; any other value is parsed from
		// its toString.
		this.dataModelDataFlow.setSourceDataFlowID(Integer.parseInt((mapJsonObj.get("sourceDataFlowID") != null && !mapJsonObj.get("sourceDataFlowID").equals("0")) ? mapJsonObj.get("sourceDataFlowID").toString() : "0" ) );
		this.dataModelDataFlow.setPhysicalModelID(Integer.parseInt((mapJsonObj.get("physicalModelID") != null && !mapJsonObj.get("physicalModelID").equals("0")) ? mapJsonObj.get("physicalModelID").toString() : "0" ) );
		// modifiedBy is stored on the object only; save writes MODIFIED_BY from the user given to
		// the constructor.
		this.dataModelDataFlow.setModifiedBy(mapJsonObj.get("modifiedBy").toString());

		this.dataModelDataFlow = this.save(this.dataModelDataFlow);

		return this.dataModelDataFlow;
	}	

	/**
	 * Deletes the flow with the given dataFlowID after snapshotting it into history, commits, and
	 * then triggers the menu reload. It returns the flow as JSON, with only its ID set and, on
	 * failure, the exception text in message. A missing or non-numeric dataFlowID throws before
	 * the try and reaches the caller.
	 */
	public String delete(LinkedHashMap mapJsonObj) {

		this.dataModelDataFlow = new DataModelDataFlow();
		this.dataModelDataFlow.setDataFlowID(Integer.parseInt(mapJsonObj.get("dataFlowID").toString()));

		try (Connection connSQL = this.jUtils.getConnection(0,mapConnection,mapConnection.get("homeDir"),Integer.MIN_VALUE);) {		
			connSQL.setAutoCommit(false);
			// The snapshot must come before the DELETE, since saveHistory copies the row by ID and
			// would find nothing afterwards; both commit together.
			this.saveHistory(connSQL);			
			this.strCommand = "DELETE FROM JETL_T_DM_DATA_FLOW WHERE DATA_FLOW_ID = ?";
			logger.debug(JiangUtilsV2.messageFormat("13.4",this.strCommand));
			PreparedStatement pstmt = connSQL.prepareStatement(this.strCommand);
			pstmt.setInt(1, this.dataModelDataFlow.getDataFlowID());
			this.startTime = System.currentTimeMillis();			
			pstmt.execute();
			this.endTime   = System.currentTimeMillis();
			this.elapsed = (this.endTime - this.startTime);
			logger.info(JiangUtilsV2.messageFormat("13.5",JiangUtilsV2.formatDuration(this.elapsed)));
			pstmt.close();
			logger.info(JiangUtilsV2.messageFormat("13.5",JiangUtilsV2.formatDuration(this.elapsed)));			
			this.startTime = System.currentTimeMillis();
			// Timing restarts so this log line measures only the commit.
			connSQL.commit();
			this.endTime   = System.currentTimeMillis();
			this.elapsed = (this.endTime - this.startTime);
			logger.info(JiangUtilsV2.messageFormat("13.5",JiangUtilsV2.formatDuration(this.elapsed)));			
			pstmt.close();
			connSQL.close();
			logger.debug(JiangUtilsV2.messageFormat("13.6"));			
			// The reload runs after the connection is closed, so its socket exchange does not hold
			// the database connection; its outcome does not change the returned JSON.
			this.reloadMenu(this.strUserName);
		} catch (Exception ex) {
			logger.error("Error - " + ex.toString());			
			this.dataModelDataFlow.setMessage(ex.toString());
		}
		String strReturn = gson.toJson(this.dataModelDataFlow);
		return strReturn;	
	}	
	
	/**
	 * Replaces only DIAGRAM_XML of an existing flow and stamps MODIFIED_DATE and MODIFIED_BY,
	 * after snapshotting the old row into history in the same transaction. Other columns keep
	 * their values, and an ID with no row updates nothing and still commits.
	 */
	public DataModelDataFlow saveDiagram(LinkedHashMap mapJsonObj) {
	
		this.dataModelDataFlow = new DataModelDataFlow();
		this.dataModelDataFlow.setDataFlowID(Integer.parseInt(mapJsonObj.get("dataFlowID").toString()));
		// The XML is read from the physicalModelDiagramXml key; a missing key throws
		// NullPointerException before the try, straight to the caller.
		this.dataModelDataFlow.setDiagramXml(mapJsonObj.get("physicalModelDiagramXml").toString());
		
		try (Connection connSQL = this.jUtils.getConnection(0,mapConnection,mapConnection.get("homeDir"),Integer.MIN_VALUE);) {
			connSQL.setAutoCommit(false);
			this.saveHistory(connSQL);
			
			this.strCommand = "UPDATE JETL_T_DM_DATA_FLOW SET DIAGRAM_XML = ?, MODIFIED_DATE = ?, MODIFIED_BY = ? WHERE DATA_FLOW_ID = ?";
			logger.debug(JiangUtilsV2.messageFormat("13.4",this.strCommand));
			PreparedStatement pstmt = connSQL.prepareStatement(this.strCommand);
			pstmt.setString(1, this.dataModelDataFlow.getDiagramXml());
			pstmt.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
			pstmt.setString(3, this.strUserName);
			pstmt.setInt(4, this.dataModelDataFlow.getDataFlowID());
			this.startTime = System.currentTimeMillis();			
			pstmt.execute();			
			this.endTime   = System.currentTimeMillis();
			this.elapsed = (this.endTime - this.startTime);
			logger.info(JiangUtilsV2.messageFormat("13.5",JiangUtilsV2.formatDuration(this.elapsed)));			
			pstmt.close();
			logger.info(JiangUtilsV2.messageFormat("13.5",JiangUtilsV2.formatDuration(this.elapsed)));			
			this.startTime = System.currentTimeMillis();
			// Timing restarts so this log line measures only the commit of the snapshot and the
			// update.
			connSQL.commit();
			this.endTime   = System.currentTimeMillis();
			this.elapsed = (this.endTime - this.startTime);
			logger.info(JiangUtilsV2.messageFormat("13.5",JiangUtilsV2.formatDuration(this.elapsed)));			
			pstmt.close();
			connSQL.close();
			logger.debug(JiangUtilsV2.messageFormat("13.6"));			
			this.reloadMenu(this.strUserName);
		} catch (Exception ex) {
			logger.error("Error - " + ex.toString());			
			this.dataModelDataFlow.setMessage(ex.toString());
		}
		return this.dataModelDataFlow;
	}	
	
	/**
	 * Works like getByFilterJSON and also returns the diagram XML, but orders by name, has no row
	 * cap and no physicalModelID filter. A non-empty modifiedDate again switches the source to the
	 * history table.
	 */
	public String getDiagramByFilterJSON(LinkedHashMap mapJsonObj) {
		
		LinkedList<DataModelDataFlow> lstDataModelDataFlow = new LinkedList<DataModelDataFlow>();
		DataModelDataFlow dataModelDataFlow;
		
		try (Connection connSQL = this.jUtils.getConnection(0,mapConnection,mapConnection.get("homeDir"),Integer.MIN_VALUE);) {
			connSQL.setAutoCommit(false);
			
			String strSQL = "";
			if ( mapJsonObj.get("modifiedDate") != null && !mapJsonObj.get("modifiedDate").toString().equals("") ) {
				// FLG_LOCKED here is S when a lock row exists and N otherwise.
				strSQL = "SELECT A.DATA_FLOW_ID, A.DATA_FLOW_NAME, A.DATA_FLOW_TYPE_ID, F.SHDESC DATA_FLOW_TYPE, A.DIAGRAM_XML, A.SOURCE_DATA_FLOW_ID, G.DATA_FLOW_NAME SOURCE_DATA_FLOW, A.PHYSICAL_MODEL_ID, H.PHYSICAL_MODEL_NAME, CASE WHEN D.OBJECT_ID IS NOT NULL THEN 'S' ELSE 'N' END FLG_LOCKED, A.CREATED_DATE, A.CREATED_BY, A.MODIFIED_DATE, A.MODIFIED_BY, B.FULL_NAME CREATED_BY_FULL_NAME, C.FULL_NAME MODIFIED_BY_FULL_NAME FROM JETL_H_DM_DATA_FLOW A LEFT OUTER JOIN JETL_T_USER B ON A.CREATED_BY = B.LOGIN LEFT OUTER JOIN JETL_T_USER C ON A.MODIFIED_BY = C.LOGIN LEFT OUTER JOIN JETL_T_OBJECT_LOCK D ON A.DATA_FLOW_ID = D.OBJECT_ID AND D.OBJECT_TYPE_ID = (SELECT E.OBJECT_TYPE_ID FROM JETL_R_OBJECT_TYPE E WHERE E.SHDESC = 'DATAMODEL_DATA_FLOW') LEFT OUTER JOIN JETL_R_DATA_FLOW_TYPE F ON A.DATA_FLOW_TYPE_ID = F.DATA_FLOW_TYPE_ID LEFT OUTER JOIN JETL_T_DM_DATA_FLOW G ON A.SOURCE_DATA_FLOW_ID = G.DATA_FLOW_ID LEFT OUTER JOIN JETL_T_DM_PHYSICAL_MODEL H ON A.PHYSICAL_MODEL_ID = H.PHYSICAL_MODEL_ID WHERE 1=1 ";
			} else {
				strSQL = "SELECT A.DATA_FLOW_ID, A.DATA_FLOW_NAME, A.DATA_FLOW_TYPE_ID, F.SHDESC DATA_FLOW_TYPE, A.DIAGRAM_XML, A.SOURCE_DATA_FLOW_ID, G.DATA_FLOW_NAME SOURCE_DATA_FLOW, A.PHYSICAL_MODEL_ID, H.PHYSICAL_MODEL_NAME, CASE WHEN D.OBJECT_ID IS NOT NULL THEN 'S' ELSE 'N' END FLG_LOCKED, A.CREATED_DATE, A.CREATED_BY, A.MODIFIED_DATE, A.MODIFIED_BY, B.FULL_NAME CREATED_BY_FULL_NAME, C.FULL_NAME MODIFIED_BY_FULL_NAME FROM JETL_T_DM_DATA_FLOW A LEFT OUTER JOIN JETL_T_USER B ON A.CREATED_BY = B.LOGIN LEFT OUTER JOIN JETL_T_USER C ON A.MODIFIED_BY = C.LOGIN LEFT OUTER JOIN JETL_T_OBJECT_LOCK D ON A.DATA_FLOW_ID = D.OBJECT_ID AND D.OBJECT_TYPE_ID = (SELECT E.OBJECT_TYPE_ID FROM JETL_R_OBJECT_TYPE E WHERE E.SHDESC = 'DATAMODEL_DATA_FLOW') LEFT OUTER JOIN JETL_R_DATA_FLOW_TYPE F ON A.DATA_FLOW_TYPE_ID = F.DATA_FLOW_TYPE_ID LEFT OUTER JOIN JETL_T_DM_DATA_FLOW G ON A.SOURCE_DATA_FLOW_ID = G.DATA_FLOW_ID LEFT OUTER JOIN JETL_T_DM_PHYSICAL_MODEL H ON A.PHYSICAL_MODEL_ID = H.PHYSICAL_MODEL_ID WHERE 1=1 ";
			}
			
			for (Object strKeyJson : mapJsonObj.keySet()) {
				if (mapJsonObj.get(strKeyJson) != null && !mapJsonObj.get(strKeyJson).toString().equals("")) {
					if (strKeyJson.toString().equals("dataFlowID")) {
						strSQL = strSQL + " AND A.DATA_FLOW_ID = ?";
					} else if (strKeyJson.toString().equals("dataFlowName")) {
						strSQL = strSQL + " AND A.DATA_FLOW_NAME LIKE ?";
					} else if (strKeyJson.toString().equals("dataFlowTypeID")) {						
						strSQL = strSQL + " AND A.DATA_FLOW_TYPE_ID = ?";
					} else if (strKeyJson.toString().equals("sourceDataFlowID")) {
						strSQL = strSQL + " AND A.SOURCE_DATA_FLOW_ID = ?";
					} else if (strKeyJson.toString().equals("modifiedDate")) {
						strSQL = strSQL + " AND A.MODIFIED_DATE = ?";
					}
				}
			}			

			strSQL = strSQL + " ORDER BY A.DATA_FLOW_NAME";
			
			PreparedStatement pstmt = connSQL.prepareStatement(strSQL);
			int countParameters = 1;
			// Binding mirrors the clause loop above key for key, so both loops must change
			// together.
			for (Object strKeyJson : mapJsonObj.keySet()) {
				if (mapJsonObj.get(strKeyJson) != null && !mapJsonObj.get(strKeyJson).toString().equals("")) {
					if (strKeyJson.toString().equals("dataFlowID")) {
						pstmt.setInt(countParameters, Integer.parseInt(mapJsonObj.get(strKeyJson).toString()));
						countParameters++;						
					} else if (strKeyJson.toString().equals("dataFlowName")) {
						pstmt.setString(countParameters,"%" + mapJsonObj.get(strKeyJson).toString() + "%");
						countParameters++;						
					} else if (strKeyJson.toString().equals("dataFlowTypeID")) {						
						pstmt.setInt(countParameters, Integer.parseInt(mapJsonObj.get(strKeyJson).toString()));
						countParameters++;						
					} else if (strKeyJson.toString().equals("sourceDataFlowID")) {						
						pstmt.setInt(countParameters, Integer.parseInt(mapJsonObj.get(strKeyJson).toString()));
						countParameters++;						
					} else if (strKeyJson.toString().equals("modifiedDate")) {
						pstmt.setTimestamp(countParameters,new Timestamp(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(mapJsonObj.get(strKeyJson).toString()).getTime()));
						countParameters++;
					}					
				}
			}

			ResultSet rsConexao = pstmt.executeQuery();
			while (rsConexao.next()) {
				dataModelDataFlow = new DataModelDataFlow();
				dataModelDataFlow.setDataFlowID(rsConexao.getInt("DATA_FLOW_ID"));
				dataModelDataFlow.setDataFlowName(rsConexao.getString("DATA_FLOW_NAME"));
				dataModelDataFlow.setFlgLocked(rsConexao.getString("FLG_LOCKED"));				
				dataModelDataFlow.setDataFlowTypeID(rsConexao.getInt("DATA_FLOW_TYPE_ID"));
				dataModelDataFlow.setDataFlowType(rsConexao.getString("DATA_FLOW_TYPE"));
				// DIAGRAM_XML is passed through as read, so a NULL diagram is left out of the JSON
				// rather than sent as an empty string.
				dataModelDataFlow.setDiagramXml(rsConexao.getString("DIAGRAM_XML"));
				dataModelDataFlow.setSourceDataFlowID(rsConexao.getInt("SOURCE_DATA_FLOW_ID"));
				dataModelDataFlow.setSourceDataFlow(rsConexao.getString("SOURCE_DATA_FLOW") != null ? rsConexao.getString("SOURCE_DATA_FLOW") : "" );
				dataModelDataFlow.setPhysicalModelID(rsConexao.getInt("PHYSICAL_MODEL_ID"));
				dataModelDataFlow.setPhysicalModel(rsConexao.getString("PHYSICAL_MODEL_NAME") != null ? rsConexao.getString("PHYSICAL_MODEL_NAME") : "" );
				dataModelDataFlow.setCreatedDate(rsConexao.getTimestamp("CREATED_DATE"));
				dataModelDataFlow.setCreatedBy(rsConexao.getString("CREATED_BY"));
				dataModelDataFlow.setCreatedByFullName(rsConexao.getString("CREATED_BY_FULL_NAME") != null && !(rsConexao.getString("CREATED_BY_FULL_NAME").equals("")) ? rsConexao.getString("CREATED_BY_FULL_NAME") : rsConexao.getString("CREATED_BY"));
				dataModelDataFlow.setModifiedDate(rsConexao.getTimestamp("MODIFIED_DATE"));
				dataModelDataFlow.setModifiedBy(rsConexao.getString("MODIFIED_BY"));
				dataModelDataFlow.setModifiedByFullName(rsConexao.getString("MODIFIED_BY_FULL_NAME") != null && !(rsConexao.getString("MODIFIED_BY_FULL_NAME").equals("")) ? rsConexao.getString("MODIFIED_BY_FULL_NAME") : rsConexao.getString("MODIFIED_BY"));
				lstDataModelDataFlow.add(dataModelDataFlow);
			}
			rsConexao.close();
			rsConexao = null;		
			pstmt.close();
			pstmt = null;
		} catch (Exception ex) {
			logger.error("Error - " + ex.toString());
		}
		String strReturn = gson.toJson(lstDataModelDataFlow);
		return strReturn;		
	}	
	
	/**
	 * Gets the stored history entries of a data flow, newest first, up to "maxRows" entries.
	 */
	public String getModificationHistoryJSON(LinkedHashMap mapJsonObj) {
		
		LinkedList<DataModelDataFlowModificationHistory> lstDataModelDataFlowHistoryModification = new LinkedList<DataModelDataFlowModificationHistory>();
		DataModelDataFlowModificationHistory dataModelDataFlowModificationHistory;
		
		try (Connection connSQL = this.jUtils.getConnection(0,mapConnection,mapConnection.get("homeDir"),Integer.MIN_VALUE);) {		
			connSQL.setAutoCommit(false);
			
			// Rows come only from the history table, one for each snapshot that saveHistory wrote
			// for this flow.
			String strSQL = "SELECT A.DATA_FLOW_ID ID, A.DATA_FLOW_NAME NAME,A.CREATED_DATE, A.CREATED_BY, A.MODIFIED_DATE, A.MODIFIED_BY, B.FULL_NAME CREATED_BY_FULL_NAME, C.FULL_NAME MODIFIED_BY_FULL_NAME FROM JETL_H_DM_DATA_FLOW A LEFT OUTER JOIN JETL_T_USER B ON A.CREATED_BY = B.LOGIN LEFT OUTER JOIN JETL_T_USER C ON A.MODIFIED_BY = C.LOGIN WHERE A.DATA_FLOW_ID = ? ORDER BY A.MODIFIED_DATE DESC";
			
			PreparedStatement pstmt = connSQL.prepareStatement(strSQL);
			int countParameters = 1;
			// dataFlowID is bound as a string through setString and left to the database to
			// compare with the column.
			pstmt.setString(countParameters, mapJsonObj.get("dataFlowID").toString());

			// maxRows is parsed before the query runs; a missing or non-numeric value is caught
			// below and yields an empty array.
			int maxRows = Integer.parseInt(mapJsonObj.get("maxRows").toString());
			
			ResultSet rsConexao = pstmt.executeQuery();
			// rs.next() runs before the size check, so the loop stops once maxRows entries are
			// added, and a maxRows of 0 or less gives an empty array. Example: maxRows 2 with five
			// snapshots returns the two most recent.
			while (rsConexao.next() && lstDataModelDataFlowHistoryModification.size() < maxRows) {
				dataModelDataFlowModificationHistory = new DataModelDataFlowModificationHistory();
				dataModelDataFlowModificationHistory.setDataFlowID(rsConexao.getInt("ID"));
				dataModelDataFlowModificationHistory.setDataFlowName(rsConexao.getString("NAME"));
				dataModelDataFlowModificationHistory.setCreatedDate(rsConexao.getTimestamp("CREATED_DATE"));
				dataModelDataFlowModificationHistory.setCreatedBy(rsConexao.getString("CREATED_BY"));
				// Here the full name falls back to the login only when it is null; an empty
				// FULL_NAME stays empty, unlike in the other readers.
				dataModelDataFlowModificationHistory.setCreatedByFullName(rsConexao.getString("CREATED_BY_FULL_NAME") != null ? rsConexao.getString("CREATED_BY_FULL_NAME") : rsConexao.getString("CREATED_BY"));
				dataModelDataFlowModificationHistory.setModifiedDate(rsConexao.getTimestamp("MODIFIED_DATE"));
				dataModelDataFlowModificationHistory.setModifiedBy(rsConexao.getString("MODIFIED_BY"));
				dataModelDataFlowModificationHistory.setModifiedByFullName(rsConexao.getString("MODIFIED_BY_FULL_NAME") != null ? rsConexao.getString("MODIFIED_BY_FULL_NAME") : rsConexao.getString("MODIFIED_BY"));
				lstDataModelDataFlowHistoryModification.add(dataModelDataFlowModificationHistory);
			}
			rsConexao.close();
			rsConexao = null;		
			pstmt.close();
			pstmt = null;
		} catch (Exception ex) {
			logger.error("Error - " + ex.toString());
		}
		String strReturn = gson.toJson(lstDataModelDataFlowHistoryModification);
		return strReturn;		
	}	

}
