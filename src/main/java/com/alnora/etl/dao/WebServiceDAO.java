/*
 * Stores web-service call definitions in JETL_T_WEBSERVICE and, before each update or delete,
 * copies the current row into JETL_H_WEBSERVICE; it also answers list, filter and history queries
 * as Gson JSON. The map-based save turns request fields into a WebService and hands it to the
 * object save, which inserts when the ID is 0 or, after checking locks on linked jobs, snapshots
 * history and updates. Successful saves and deletes then call reloadMenu, a socket exchange with
 * the core server that throws unless the final reply is RELOAD_MENU_OK. The fields webService,
 * strCommand and the timing values are shared, and each call overwrites them; saveHistory reads
 * this.webService, so that field must hold the target ID first. A separate path loads a WSDL
 * through SoapUI and returns its operation names and request templates.
 */
package com.alnora.etl.dao;

import com.eviware.soapui.DefaultSoapUICore;
import com.eviware.soapui.SoapUI;
import com.eviware.soapui.impl.WsdlInterfaceFactory;
import com.eviware.soapui.impl.wsdl.WsdlInterface;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.model.iface.Operation;
import com.eviware.soapui.settings.HttpSettings;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.JiangConstants;
import com.alnora.etl.common.JiangUtilsV2;
import com.alnora.etl.common.Logger;
import com.alnora.etl.common.launcherJETL;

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
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import org.json.simple.JSONArray;

public class WebServiceDAO
{
	/**
	 * Connection settings; the constructor reads "homeDir", "jetl-core-hostname" and "porta" from
	 * it, and every getConnection call receives it as well.
	 */
	HashMap<String, String> mapConnection = null;
	String strUserName = "JETL";
	String strHomeDir = "";
	Logger logger = new Logger();
	/**
	 * Holds the SQL text most recently built by save, saveHistory or delete.
	 */
	String strCommand = null;
	/**
	 * Timing fields are shared by all methods, and saveHistory sets them itself, so a caller's own
	 * measurement must start after saveHistory returns, as the update path in save does.
	 */
	long startTime;
	long endTime;
	long elapsed;
	/**
	 * Current working object; saveHistory takes its ID from here, so save and delete assign it
	 * before calling saveHistory.
	 */
	WebService webService;
	JiangUtils jUtils;
	/**
	 * Only getOperationNameByInitialWSDL writes this field; reloadMenu declares a local of the
	 * same name that hides it.
	 */
	String strMessage="";
	/**
	 * Dates in every JSON result use this pattern with milliseconds and an ISO zone letter, which
	 * differs from the pattern getByFilterJSON parses for modifiedDate.
	 */
	Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX").create();

	/**
	 * Defaults only; the constructor replaces both with map values, which become null when the
	 * keys are missing, and a null port then makes reloadMenu fail and throw.
	 */
	String strServidor =  "localhost";
	String strPort     =  "4444";

	/**
	 * Row cap for getByFilterJSON, used both in its LIMIT clause and in its loop check.
	 */
	int maxRecords = 100;

	/**
	 * Binds the instance to one connection map and one user; that user name is written to the
	 * CREATED_BY and MODIFIED_BY columns on every save and delete.
	 */
	public WebServiceDAO(HashMap<String, String> mapConnection,
			String strUserName)
	{
		this.mapConnection = mapConnection;
		this.strUserName = strUserName;
		this.jUtils = new JiangUtils(mapConnection,strUserName,true,mapConnection.get("homeDir"),false);
		this.strServidor   = this.mapConnection.get("jetl-core-hostname");
		this.strPort       = this.mapConnection.get("porta");
	}

	/**
	 * Inserts when the ID is 0, otherwise runs the update path; either way it returns the same
	 * object, with a new ID after an insert or with the exception text in its message after any
	 * failure, since exceptions are caught and never rethrown.
	 */
	public WebService save(WebService webServiceToSave)
	{
		this.webService  = webServiceToSave;
		Connection connSQL = null;
		try
		{
			connSQL = jUtils.getConnection(0,mapConnection,mapConnection.get("homeDir"), Integer.MIN_VALUE);
			PreparedStatement pstmt = null;
			logger.debug(JiangUtilsV2.messageFormat("13.1"));
			String strSQL = "";
			Statement stmtJob = null;
			ResultSet rsJob = null;

			// An ID of 0 marks an unsaved definition; any other value is treated as an existing
			// row.
			if (this.webService.getWebServiceID() == 0)
			{
				strSQL = "INSERT INTO JETL_T_WEBSERVICE (" +
						"WEBSERVICE_NAME, INITIAL_WSDL, OPERATION_NAME, OPERATION_CONTENT, " +
						"DESTINY_DIRECTORY, FILENAME, CREATED_DATE , " +
						"CREATED_BY, MODIFIED_DATE, MODIFIED_BY, CONNECTION_ID" +
				") VALUES (" +
						" ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, " +
						"?" +
				")";
				strCommand = strSQL;
				logger.debug(JiangUtilsV2.messageFormat("13.4",strSQL));
				connSQL.setAutoCommit(false);
				startTime = System.currentTimeMillis();
				// Naming WEBSERVICE_ID as the generated column lets getGeneratedKeys return the
				// new key below.
				pstmt = connSQL.prepareStatement(strSQL,new String[]{"WEBSERVICE_ID"});

				pstmt.setString( 1, this.webService.getWebServiceName());
				pstmt.setString( 2, this.webService.getInitialWSDL());
				pstmt.setString( 3, this.webService.getOperationName());
				pstmt.setString( 4, this.webService.getOperationContent());
				pstmt.setString( 5, this.webService.getDestinyDirectory());
				pstmt.setString( 6, this.webService.getFileName());
				// Created and modified stamps come from two separate clock reads, so on a new row
				// they can differ by a millisecond.
				pstmt.setTimestamp( 7, new Timestamp(System.currentTimeMillis()));
				pstmt.setString( 8, strUserName);
				pstmt.setTimestamp( 9, new Timestamp(System.currentTimeMillis()));
				pstmt.setString( 10, strUserName);
				pstmt.setInt( 11, this.webService.getConnectionID());
				pstmt.execute();
				// Only the first generated key is read, and it is written back so the caller
				// learns the new ID.
				ResultSet rs = pstmt.getGeneratedKeys();
				rs.next();
				this.webService.setWebServiceID(rs.getInt(1));
				rs.close();
				rs = null;

			} else {

				// Update path: a web-service definition that is referenced by a WEBSERVICE job
				// cannot be changed while another user holds the lock on that job.
				boolean bolIsJobEditedByOtherUser = true;
				stmtJob = connSQL.createStatement();
				try  {
					// Jobs store the web-service ID as text in COMMAND; if the plain equality
					// query throws, the catch retries it using dbms_lob.compare, which compares
					// the column as a CLOB.
					rsJob = stmtJob.executeQuery("SELECT JOB_ID, JOB_NAME FROM JETL_T_JOB A INNER JOIN JETL_R_JOB_TYPE B ON A.JOB_TYPE_ID = B.JOB_TYPE_ID AND B.SHDESC = 'WEBSERVICE' WHERE COMMAND = '"+this.webService.getWebServiceID()+"'");
				} catch (Exception ex) {
					rsJob = stmtJob.executeQuery("SELECT JOB_ID, JOB_NAME FROM JETL_T_JOB A INNER JOIN JETL_R_JOB_TYPE B ON A.JOB_TYPE_ID = B.JOB_TYPE_ID AND B.SHDESC = 'WEBSERVICE' WHERE dbms_lob.compare(COMMAND, to_clob('"+this.webService.getWebServiceID()+"')) = 0");
				}
				while (rsJob.next())
				{
					// An empty result means the job is not locked; otherwise the text before
					// "||JETL||" is the lock owner and the text after it is passed into the error
					// message.
					String lockedUser = jUtils.checkObjectLockByObjectId(rsJob.getInt("JOB_ID"), true, "JOB");
					logger.debug("lockedUser: "+lockedUser);
					logger.debug("userName: "+this.strUserName);
					// The owner is compared without regard to case: a lock "Bob||JETL||x" held
					// against user "bob" passes, while the same lock against user "alice" throws
					// below.
					bolIsJobEditedByOtherUser = !lockedUser.toLowerCase().equals("") && !lockedUser.split("\\|\\|JETL\\|\\|")[0].toLowerCase().equals(this.strUserName.toLowerCase()) ? true : false;
					if (bolIsJobEditedByOtherUser) {
						// The thrown exception goes to the outer catch, so nothing is written and
						// the caller receives the object with this text as its message.
						throw new Exception(JiangUtilsV2.messageFormat("13.9",new String[]{JiangUtilsV2.messageFormat("13.16"),
								 lockedUser.split("\\|\\|JETL\\|\\|")[0],
								 rsJob.getString("JOB_NAME"),
								 lockedUser.split("\\|\\|JETL\\|\\|",Integer.MAX_VALUE)[1]}));
					}
				}
				rsJob.close();
				rsJob = null;
				stmtJob.close();
				stmtJob = null;

				// Autocommit is off, so the history copy and the update are committed together
				// below.
				connSQL.setAutoCommit(false);
				// The history copy must come before the UPDATE, because it selects the row as it
				// stands before this change.
				saveHistory(connSQL);
				strSQL = "UPDATE JETL_T_WEBSERVICE SET " +
						"WEBSERVICE_NAME = ?, INITIAL_WSDL = ?, OPERATION_NAME = ?, OPERATION_CONTENT = ?, " +
						"DESTINY_DIRECTORY = ?, FILENAME = ? " +
						", MODIFIED_DATE = ?, MODIFIED_BY = ?, CONNECTION_ID = ? " +
						"WHERE WEBSERVICE_ID = ?";
				strCommand = strSQL;
				logger.debug(JiangUtilsV2.messageFormat("13.4",strSQL));
				connSQL.setAutoCommit(false);
				startTime = System.currentTimeMillis();
				pstmt = connSQL.prepareStatement(strSQL);
				pstmt.setString( 1, this.webService.getWebServiceName());
				pstmt.setString( 2, this.webService.getInitialWSDL());
				pstmt.setString( 3, this.webService.getOperationName());
				pstmt.setString( 4, this.webService.getOperationContent());
				pstmt.setString( 5, this.webService.getDestinyDirectory());
				pstmt.setString( 6, this.webService.getFileName());
				pstmt.setTimestamp( 7, new Timestamp(System.currentTimeMillis()));
				pstmt.setString( 8, strUserName);
				pstmt.setInt( 9, this.webService.getConnectionID());
				pstmt.setInt( 10, this.webService.getWebServiceID());
				pstmt.execute();
			}
			// The commit happens before reloadMenu, so if the menu reload throws, the row stays
			// saved while the returned object still carries the exception text.
			connSQL.commit();
			reloadMenu(this.strUserName);
			endTime = System.currentTimeMillis();
			// The elapsed time runs from statement preparation through the commit and the menu
			// reload.
			elapsed = endTime - startTime;
			logger.info(JiangUtilsV2.messageFormat("13.5",JiangUtilsV2.formatDuration(elapsed)));
			pstmt.close();
			connSQL.close();
			connSQL = null;
			logger.debug(JiangUtilsV2.messageFormat("13.6"));
		} catch (Exception ex) {
			// Any failure from the connection, the lock check, the SQL or reloadMenu ends up here
			// and is returned to the caller only through setMessage.
			logger.error(JiangUtilsV2.messageFormat("1.32",ex.toString()));
			this.webService.setMessage(ex.toString());
		} finally {
			if (connSQL != null)
				try {
					connSQL.close();
					connSQL = null;
				} catch (SQLException cl) {
					logger.error(JiangUtilsV2.messageFormat("1.32",cl.toString()));
				}
		}
		return this.webService;
	}

	/**
	 * Copies the row for this.webService's ID into the history table through INSERT ... SELECT,
	 * keeping the stored values but stamping the modified date with now and the modifier with the
	 * current user; it inserts nothing when no row has that ID, never commits, and passes SQL
	 * errors to the caller.
	 */
	public void saveHistory(Connection connSQL) throws Exception
	{
		this.strCommand = "INSERT INTO JETL_H_WEBSERVICE (" +
					 "WEBSERVICE_ID, WEBSERVICE_NAME, INITIAL_WSDL, OPERATION_NAME, OPERATION_CONTENT, " +
					 "DESTINY_DIRECTORY, FILENAME , CREATED_DATE, " +
					 "CREATED_BY, MODIFIED_DATE, MODIFIED_BY, CONNECTION_ID" +
					") " +
					" SELECT " +
					 "WEBSERVICE_ID, WEBSERVICE_NAME, INITIAL_WSDL, OPERATION_NAME, OPERATION_CONTENT, " +
					 "DESTINY_DIRECTORY, FILENAME, CREATED_DATE , " +
					 "CREATED_BY, ?, ?, CONNECTION_ID FROM JETL_T_WEBSERVICE " +
					"WHERE WEBSERVICE_ID = ?";
			logger.debug(JiangUtilsV2.messageFormat("13.4",this.strCommand));
			PreparedStatement pstmt = connSQL.prepareStatement(this.strCommand);
			pstmt.setTimestamp( 1, new Timestamp(System.currentTimeMillis()));
			pstmt.setString( 2, strUserName);
			pstmt.setInt( 3, this.webService.getWebServiceID());
			this.startTime = System.currentTimeMillis();
			pstmt.execute();
			this.endTime = System.currentTimeMillis();
			this.elapsed = this.endTime - this.startTime;
			logger.info(JiangUtilsV2.messageFormat("13.5",JiangUtilsV2.formatDuration(elapsed)));
			pstmt.close();
	}

	/**
	 * Returns every definition ordered by name as a JSON array; the left joins keep rows whose
	 * users, connection or lock are missing, and on any error it returns whatever rows were read
	 * before the failure, possibly "[]".
	 */
	public String getAllJSON()
	{
		Connection connSQL = null;
		ResultSet rsConexao = null;
		LinkedList<WebService> lstWebService = new LinkedList<WebService>();
		try {
			connSQL = jUtils.getConnection(0,mapConnection,mapConnection.get("homeDir"), Integer.MIN_VALUE);
			connSQL.setAutoCommit(false);
			Statement stmt = connSQL.createStatement();
			// FLG_LOCKED is 'Y' when a lock row exists for this ID under the WEBSERVICE object
			// type, otherwise 'N'.
			String strSQL = "SELECT A.WEBSERVICE_ID, A.WEBSERVICE_NAME, A.INITIAL_WSDL, A.OPERATION_NAME, A.OPERATION_CONTENT, " +
					"A.DESTINY_DIRECTORY, A.FILENAME, A.CREATED_DATE, A.CREATED_BY, A.MODIFIED_DATE, A.MODIFIED_BY, A.CONNECTION_ID, " +
					"D.CONNECTION_NAME, " +
					"B.FULL_NAME CREATED_BY_FULL_NAME, C.FULL_NAME MODIFIED_BY_FULL_NAME, " +
					"CASE WHEN E.OBJECT_ID IS NOT NULL THEN 'Y' ELSE 'N' END FLG_LOCKED " +
					"FROM JETL_T_WEBSERVICE A " +
					"LEFT OUTER JOIN JETL_T_USER B " +
					"ON A.CREATED_BY = B.LOGIN " +
					"LEFT OUTER JOIN JETL_T_USER C " +
					"ON A.MODIFIED_BY = C.LOGIN " +
					"LEFT OUTER JOIN JETL_T_CONNECTION D " +
					"ON A.CONNECTION_ID = D.CONNECTION_ID " +
					"LEFT OUTER JOIN JETL_T_OBJECT_LOCK E ON A.WEBSERVICE_ID = E.OBJECT_ID AND E.OBJECT_TYPE_ID = (SELECT F.OBJECT_TYPE_ID FROM JETL_R_OBJECT_TYPE F WHERE F.SHDESC = 'WEBSERVICE') " +
					"WHERE 1=1 " +
					"ORDER BY A.WEBSERVICE_NAME";
			rsConexao = stmt.executeQuery(strSQL);
			while (rsConexao.next())
			{
				WebService webService = new WebService();
				webService.setWebServiceID(rsConexao.getInt("WEBSERVICE_ID"));
				webService.setWebServiceName(rsConexao.getString("WEBSERVICE_NAME"));
				webService.setInitialWSDL(rsConexao.getString("INITIAL_WSDL"));
				webService.setOperationName(rsConexao.getString("OPERATION_NAME"));
				webService.setOperationContent(rsConexao.getString("OPERATION_CONTENT"));
				webService.setDestinyDirectory(rsConexao.getString("DESTINY_DIRECTORY"));
				webService.setFileName(rsConexao.getString("FILENAME"));
				webService.setConnectionID(rsConexao.getInt("CONNECTION_ID"));
				webService.setConnectionName(rsConexao.getString("CONNECTION_NAME"));
				webService.setCreatedDate(rsConexao.getTimestamp("CREATED_DATE"));
				webService.setCreatedBy(rsConexao.getString("CREATED_BY"));
				// The full name falls back to the login when the user join finds nobody or finds
				// an empty name, so the JSON always shows some user text when a login is stored.
				webService.setCreatedByFullName(rsConexao.getString("CREATED_BY_FULL_NAME")==null||rsConexao.getString("CREATED_BY_FULL_NAME").equals("")?rsConexao.getString("CREATED_BY"):rsConexao.getString("CREATED_BY_FULL_NAME"));
				webService.setModifiedDate(rsConexao.getTimestamp("MODIFIED_DATE"));
				webService.setModifiedBy(rsConexao.getString("MODIFIED_BY"));
				webService.setModifiedByFullName(rsConexao.getString("MODIFIED_BY_FULL_NAME")==null||rsConexao.getString("MODIFIED_BY_FULL_NAME").equals("")?rsConexao.getString("MODIFIED_BY"):rsConexao.getString("MODIFIED_BY_FULL_NAME"));
				webService.setFlgLocked( rsConexao.getString("FLG_LOCKED") == null ? "N" : rsConexao.getString("FLG_LOCKED") );
				
				lstWebService.add(webService);
			}
			rsConexao.close();
			rsConexao = null;
			stmt.close();
			stmt = null;
			connSQL.close();
			connSQL=null;
		} catch (Exception ex) {
			logger.error("Error - " + ex.toString());
		} finally {
			if (connSQL != null)
				try {
					connSQL.close();
					connSQL = null;
				} catch (SQLException cl) {
					logger.error("[WebServiceDAO.getAllJSON] " + cl.toString());
				}
		}
		// Serialization runs after the finally block, so a failed query still produces valid JSON.
		String strReturn = gson.toJson(lstWebService);
		return strReturn;
	}

	/**
	 * Filters definitions by the known keys in the JSON map and returns at most maxRecords rows; a
	 * non-empty modifiedDate switches the source to the history table, so the result is past
	 * versions rather than the current rows.
	 */
	public String getByFilterJSON(LinkedHashMap mapJsonObj)
	{
		Connection connSQL = null;
		PreparedStatement pstmt  = null;
		ResultSet rsConexao = null;
		LinkedList<WebService> lstWebService = new LinkedList<WebService>();
		try {
			connSQL = jUtils.getConnection(0,mapConnection,mapConnection.get("homeDir"), Integer.MIN_VALUE);
			connSQL.setAutoCommit(false);
			String strSQL = "";
			if (mapJsonObj.get("modifiedDate") != null && !mapJsonObj.get("modifiedDate").toString().equals("")) {
				strSQL = "SELECT A.WEBSERVICE_ID, A.WEBSERVICE_NAME, A.INITIAL_WSDL, A.OPERATION_NAME, A.OPERATION_CONTENT, " +
						"A.DESTINY_DIRECTORY, A.FILENAME, A.CREATED_DATE, A.CREATED_BY, A.MODIFIED_DATE, A.MODIFIED_BY, A.CONNECTION_ID, " +
						"D.CONNECTION_NAME, " +
						"B.FULL_NAME CREATED_BY_FULL_NAME, C.FULL_NAME MODIFIED_BY_FULL_NAME, " +
						"CASE WHEN E.OBJECT_ID IS NOT NULL THEN 'Y' ELSE 'N' END FLG_LOCKED " +
		 				"FROM JETL_H_WEBSERVICE A " +
		 				"LEFT OUTER JOIN JETL_T_USER B " +
		 				"ON A.CREATED_BY = B.LOGIN " +
		 				"LEFT OUTER JOIN JETL_T_USER C " +
		 				"ON A.MODIFIED_BY = C.LOGIN " +
		 				"LEFT OUTER JOIN JETL_T_CONNECTION D " +
		 				"ON A.CONNECTION_ID = D.CONNECTION_ID " +
						"LEFT OUTER JOIN JETL_T_OBJECT_LOCK E ON A.WEBSERVICE_ID = E.OBJECT_ID AND E.OBJECT_TYPE_ID = (SELECT F.OBJECT_TYPE_ID FROM JETL_R_OBJECT_TYPE F WHERE F.SHDESC = 'WEBSERVICE') " +
		 				"WHERE 1=1 " ;
			} else {
				strSQL = "SELECT A.WEBSERVICE_ID, A.WEBSERVICE_NAME, A.INITIAL_WSDL, A.OPERATION_NAME, A.OPERATION_CONTENT, " +
						"A.DESTINY_DIRECTORY, A.FILENAME, A.CREATED_DATE, A.CREATED_BY, A.MODIFIED_DATE, A.MODIFIED_BY, A.CONNECTION_ID, " +
						"D.CONNECTION_NAME, " +
						"B.FULL_NAME CREATED_BY_FULL_NAME, C.FULL_NAME MODIFIED_BY_FULL_NAME, " +
						"CASE WHEN E.OBJECT_ID IS NOT NULL THEN 'Y' ELSE 'N' END FLG_LOCKED " +
						"FROM JETL_T_WEBSERVICE A " +
		 				"LEFT OUTER JOIN JETL_T_USER B " +
		 				"ON A.CREATED_BY = B.LOGIN " +
		 				"LEFT OUTER JOIN JETL_T_USER C " +
		 				"ON A.MODIFIED_BY = C.LOGIN " +
		 				"LEFT OUTER JOIN JETL_T_CONNECTION D " +
		 				"ON A.CONNECTION_ID = D.CONNECTION_ID " +
						"LEFT OUTER JOIN JETL_T_OBJECT_LOCK E ON A.WEBSERVICE_ID = E.OBJECT_ID AND E.OBJECT_TYPE_ID = (SELECT F.OBJECT_TYPE_ID FROM JETL_R_OBJECT_TYPE F WHERE F.SHDESC = 'WEBSERVICE') " +
						"WHERE 1=1 " ;
			}
			Object strKeyJson;
			// The first pass appends one clause per non-empty known key; unknown keys are skipped,
			// so they neither add a clause nor a binding.
			for (Iterator iterator = mapJsonObj.keySet().iterator(); iterator.hasNext();) {
				strKeyJson = iterator.next();
				if (mapJsonObj.get(strKeyJson) != null && !mapJsonObj.get(strKeyJson).toString().equals(""))
				{
					if (strKeyJson.toString().equals("webServiceID"))
					{
						strSQL = strSQL + " AND A.WEBSERVICE_ID = ?";
					} else if (strKeyJson.toString().equals("webServiceName"))
					{
						strSQL = strSQL + " AND A.WEBSERVICE_NAME LIKE ?";
					} else if (strKeyJson.toString().equals("webServiceOperationName"))
					{
						strSQL = strSQL + " AND A.OPERATION_NAME LIKE ?";
					} else if (strKeyJson.toString().equals("modifiedDate"))
					{
						strSQL = strSQL + " AND A.MODIFIED_DATE = ?";
					}
				}
			}
	 		strSQL = strSQL + " LIMIT "+maxRecords;
			pstmt = connSQL.prepareStatement(strSQL);
			int countParameters=1;
			// The second pass must walk the same keys in the same order as the first pass so each
			// ? gets its value; for example, name "abc" followed by a modifiedDate gives parameter
			// 1 = "%abc%" and parameter 2 = the timestamp.
			for (Iterator iterator = mapJsonObj.keySet().iterator(); iterator.hasNext();)
			{
				strKeyJson = iterator.next();
				if (mapJsonObj.get(strKeyJson) != null && !mapJsonObj.get(strKeyJson).toString().equals(""))
				{
					if (strKeyJson.toString().equals("webServiceID"))
					{
						// A webServiceID that is not numeric throws here, and the method returns
						// an empty list.
						pstmt.setInt(countParameters, Integer.parseInt(mapJsonObj.get(strKeyJson).toString()));
						countParameters = countParameters + 1;
					} else if (strKeyJson.toString().equals("webServiceName"))
					{
						// The value is wrapped in % on both sides, so "abc" matches any name
						// containing abc.
						pstmt.setString(countParameters, "%"+mapJsonObj.get(strKeyJson).toString()+"%");
						countParameters = countParameters + 1;
					} else if (strKeyJson.toString().equals("webServiceOperationName"))
					{
						pstmt.setString(countParameters, "%"+mapJsonObj.get(strKeyJson).toString()+"%");
						countParameters = countParameters + 1;
					} else if (strKeyJson.toString().equals("modifiedDate"))
					{
						// The date must use the pattern yyyy-MM-dd HH:mm:ss; a date copied from
						// this class's JSON output uses a different pattern, fails to parse and
						// yields an empty result.
						pstmt.setTimestamp(countParameters, new Timestamp(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(mapJsonObj.get(strKeyJson).toString()).getTime()));
						countParameters = countParameters + 1;
					}
				}
			}
			rsConexao = pstmt.executeQuery();
			int countRecords=0;
			while (rsConexao.next())
			{
				WebService webService = new WebService();
				webService.setWebServiceID(rsConexao.getInt("WEBSERVICE_ID"));
				webService.setWebServiceName(rsConexao.getString("WEBSERVICE_NAME"));
				webService.setInitialWSDL(rsConexao.getString("INITIAL_WSDL"));
				webService.setOperationName(rsConexao.getString("OPERATION_NAME"));
				webService.setOperationContent(rsConexao.getString("OPERATION_CONTENT"));
				webService.setDestinyDirectory(rsConexao.getString("DESTINY_DIRECTORY"));
				webService.setFileName(rsConexao.getString("FILENAME"));
					webService.setConnectionID(rsConexao.getInt("CONNECTION_ID"));
					webService.setConnectionName(rsConexao.getString("CONNECTION_NAME"));
				webService.setCreatedDate(rsConexao.getTimestamp("CREATED_DATE"));
				webService.setCreatedBy(rsConexao.getString("CREATED_BY"));
				webService.setCreatedByFullName(rsConexao.getString("CREATED_BY_FULL_NAME")==null||rsConexao.getString("CREATED_BY_FULL_NAME").equals("")?rsConexao.getString("CREATED_BY"):rsConexao.getString("CREATED_BY_FULL_NAME"));
				webService.setModifiedDate(rsConexao.getTimestamp("MODIFIED_DATE"));
				webService.setModifiedBy(rsConexao.getString("MODIFIED_BY"));
				webService.setModifiedByFullName(rsConexao.getString("MODIFIED_BY_FULL_NAME")==null||rsConexao.getString("MODIFIED_BY_FULL_NAME").equals("")?rsConexao.getString("MODIFIED_BY"):rsConexao.getString("MODIFIED_BY_FULL_NAME"));
				webService.setFlgLocked( rsConexao.getString("FLG_LOCKED") == null ? "N" : rsConexao.getString("FLG_LOCKED") );
				// With jobLinked "S", a JobDAO lookup runs for each row, and the caller's map is
				// changed by adding jobTypeName and jobCommand, which are overwritten on every row
				// and are still there after the method returns.
				if (mapJsonObj.get("jobLinked") != null && !mapJsonObj.get("jobLinked").toString().equals("") && mapJsonObj.get("jobLinked").toString().equals("S"))
				{
					JobDAO jobDAO = new JobDAO(this.mapConnection,this.strUserName);
					mapJsonObj.put("jobTypeName", "WEBSERVICE");
					mapJsonObj.put("jobCommand", webService.getWebServiceID());
					webService.setJobLinked(jobDAO.getByFilter(mapJsonObj));
				}
				lstWebService.add(webService);
				countRecords = countRecords + 1;
				// The loop also stops once the count passes maxRecords, which adds to the LIMIT
				// clause on the query.
				if (countRecords > maxRecords)
				{
					break;
				}
			}
			rsConexao.close();
			rsConexao = null;
			pstmt.close();
			pstmt = null;
			connSQL.close();
			connSQL=null;
		} catch (Exception ex) {
			logger.error("Error - " + ex.toString());
		} finally {
			if (connSQL != null)
				try {
					connSQL.close();
					connSQL = null;
				} catch (SQLException cl) {
					logger.error("[WebServiceDAO.getByFilterJSON] " + cl.toString());
				}
		}
		String strReturn = gson.toJson(lstWebService);
		return strReturn;
	}

	/**
	 * Talks to the core server over a socket: it sends the client version, then RELOAD_MENU if the
	 * version is accepted, then the user name. It returns true only when the last reply is
	 * RELOAD_MENU_OK; any other reply, and any network or parse error, ends in the exception
	 * below.
	 */
	public boolean reloadMenu(String strUserName) throws Exception
	{
		String fromServer,fromUser,strMessage="";
		Socket clientSocket = null;

		try {
			// A null or non-numeric port fails here with NumberFormatException, which the general
			// catch turns into a failure message.
			clientSocket = new Socket(strServidor, Integer.parseInt(strPort));
			PrintWriter out = new PrintWriter(clientSocket.getOutputStream(), true);
			BufferedReader in = new BufferedReader(new InputStreamReader(clientSocket.getInputStream()));
			// The ObjectInputStream constructor reads the serialization header from the socket, so
			// this line blocks until the server has written that header.
			ObjectInputStream ois = new ObjectInputStream(clientSocket.getInputStream());
			// The filter accepts java.lang.String and rejects every other class, so each reply
			// must be a serialized String.
			ois.setObjectInputFilter(ObjectInputFilter.Config.createFilter("java.lang.String;!*"));
			// The greeting line is read but never checked; it is replaced by the next reply.
			fromServer = in.readLine();
			logger.info(JiangUtilsV2.messageFormat("12.1"));
			fromUser = JiangConstants.strVersion;
			logger.info(JiangUtilsV2.messageFormat("12.2",fromUser));
			out.println(fromUser);
			fromServer = (String) ois.readObject();
			logger.info(JiangUtilsV2.messageFormat("12.3",fromServer));
			// Version check: the reply "VERSAO_OK" or any reply whose first "||" field is
			// VERSAO_OK, such as "VERSAO_OK||x", lets the exchange continue.
			if (fromServer != null && (fromServer.equals("VERSAO_OK") || fromServer.split("\\|\\|")[0].equals("VERSAO_OK"))) {
				fromUser = "RELOAD_MENU";
				logger.info(JiangUtilsV2.messageFormat("12.2",fromUser));
				out.println(fromUser);
				fromServer = (String) ois.readObject();
				logger.info(JiangUtilsV2.messageFormat("12.3",fromServer));
				// A null reply at this point throws NullPointerException, which the general catch
				// handles.
				if (fromServer.equals("COMANDO_ACEITO")) {
					fromUser = strUserName+"||N";
					logger.info(JiangUtilsV2.messageFormat("12.2",fromUser));
					out.println(fromUser);
					fromServer = (String) ois.readObject();
					logger.info(JiangUtilsV2.messageFormat("12.3",fromServer));
				}
			}
			ois.close();
			out.close();
			in.close();
			// When a step is refused, the last reply received is kept here, and the check below
			// then fails because it is not RELOAD_MENU_OK.
			strMessage=fromServer;
		} catch (UnknownHostException e) {
			strMessage=JiangUtilsV2.messageFormat("12.8",strServidor);
			logger.error(strMessage);
		} catch (IOException e) {
			strMessage=JiangUtilsV2.messageFormat("12.11",strServidor);
			logger.error(strMessage);
		} catch (Exception e) {
			strMessage=JiangUtilsV2.messageFormat("12.11",strServidor);
			logger.error(strMessage);
		} finally {
			try {
				if (clientSocket != null)
					clientSocket.close();
			} catch (IOException ex) {
				logger.error(JiangUtilsV2.messageFormat("12.10"));
				strMessage=JiangUtilsV2.messageFormat("1.32",ex.toString());
				logger.error(strMessage);
			}
		}
		// Network failures also land here, because their catch blocks set strMessage to a
		// formatted error instead of RELOAD_MENU_OK.
		if (!strMessage.equals("RELOAD_MENU_OK")) {
			Exception ex = new Exception(JiangUtilsV2.messageFormat("12.14"));
			throw ex;
		}
		return true;
	}

	/**
	 * Builds a WebService from a JSON map and saves it. webServiceID, webServiceName and
	 * modifiedBy must be present, or toString or parseInt throws out of this method; the other
	 * fields default to "" and the connection ID to 0.
	 */
	public WebService save(LinkedHashMap<?, ?> mapJsonObj)
	{
		webService = new WebService();

		webService.setWebServiceID(Integer.parseInt(mapJsonObj.get("webServiceID").toString()));
		webService.setWebServiceName(mapJsonObj.get("webServiceName").toString());
		webService.setInitialWSDL(mapJsonObj.get("webServiceInitialWSDL") != null ? mapJsonObj.get("webServiceInitialWSDL").toString() : "");
		webService.setOperationName(mapJsonObj.get("webServiceOperationName") != null ? mapJsonObj.get("webServiceOperationName").toString() : "");
		webService.setOperationContent(mapJsonObj.get("webServiceOperationContent") != null ? mapJsonObj.get("webServiceOperationContent").toString() : "");
		webService.setDestinyDirectory(mapJsonObj.get("webServiceDestinyDirectory") != null ? mapJsonObj.get("webServiceDestinyDirectory").toString() : "");
		webService.setFileName(mapJsonObj.get("webServiceFileName") != null ? mapJsonObj.get("webServiceFileName").toString() : "");
		webService.setConnectionID(Integer.parseInt(mapJsonObj.get("webServiceConnectionID") != null ? mapJsonObj.get("webServiceConnectionID").toString() : "0"));
		// modifiedBy is stored on the object, but the SQL in save writes strUserName to the
		// MODIFIED_BY columns instead.
		webService.setModifiedBy(mapJsonObj.get("modifiedBy").toString());
		webService = save(webService);
		return webService;
	}

	/**
	 * Deletes one ID (webServiceID) or several IDs (arrWebServiceID), first copying each row to
	 * history. Each ID is committed on its own, so IDs handled before a failure stay deleted. The
	 * result is a JSON list of objects that carry only their ID, plus the failing object with its
	 * error message.
	 */
	public String delete(LinkedHashMap mapJsonObj)
	{
		Connection connSQL = null;
		ArrayList<WebService> lstWebServiceResult = new ArrayList<WebService>();
		ArrayList<Integer> arrWebServiceID = new ArrayList<Integer>();
		int webServiceCount;
		if (mapJsonObj.containsKey("arrWebServiceID")) {
			// Integer JSON values arrive as Long; any other element type throws ClassCastException
			// here, before the try block, so it is not caught.
			JSONArray jsonArrayTmp = (JSONArray) mapJsonObj.get("arrWebServiceID");
			for (int i=0; i<jsonArrayTmp.size(); i++)
			{
				arrWebServiceID.add(((Long) jsonArrayTmp.get(i)).intValue());
			}
		} else {
			arrWebServiceID.add(Integer.parseInt(mapJsonObj.get("webServiceID").toString()));
		}
		try {
			connSQL = jUtils.getConnection(0,mapConnection,mapConnection.get("homeDir"), Integer.MIN_VALUE);
			for (webServiceCount=0; webServiceCount < arrWebServiceID.size(); webServiceCount++)
			{
				// this.webService is assigned before saveHistory because that method reads the ID
				// from this field.
				this.webService = new WebService();
				this.webService.setWebServiceID(arrWebServiceID.get(webServiceCount));
				connSQL.setAutoCommit(false);
				saveHistory(connSQL);
				this.strCommand = "DELETE FROM JETL_T_WEBSERVICE WHERE WEBSERVICE_ID = ?";
				logger.debug(JiangUtilsV2.messageFormat("13.4",this.strCommand));
				PreparedStatement pstmt = connSQL.prepareStatement(this.strCommand);
				pstmt.setInt( 1, this.webService.getWebServiceID());
				this.startTime = System.currentTimeMillis();
				pstmt.execute();
				this.endTime = System.currentTimeMillis();
				this.elapsed = this.endTime - this.startTime;
				logger.info(JiangUtilsV2.messageFormat("13.5",JiangUtilsV2.formatDuration(elapsed)));
				pstmt.close();
				logger.info(JiangUtilsV2.messageFormat("13.5",JiangUtilsV2.formatDuration(elapsed)));
				this.startTime = System.currentTimeMillis();
				// Committing inside the loop keeps each history copy and its delete together, one
				// ID at a time.
				connSQL.commit();
				this.endTime = System.currentTimeMillis();
				this.elapsed = this.endTime - this.startTime;
				logger.info(JiangUtilsV2.messageFormat("13.5",JiangUtilsV2.formatDuration(elapsed)));
				pstmt.close();
				logger.debug(JiangUtilsV2.messageFormat("13.6"));
				lstWebServiceResult.add(this.webService);
			}
			// The database connection is closed before the socket call; the finally block closes
			// it again, which JDBC treats as a no-op on a closed connection.
			if (connSQL != null && !connSQL.isClosed())
				connSQL.close();
			// The menu is reloaded once, after every ID has been deleted.
			reloadMenu(strUserName);
		} catch (Exception ex) {
			logger.error("Error - " + ex.toString());
			// The field may still hold an object from an earlier call on this instance; a new one
			// is made only when it is null.
			if (this.webService == null)
				this.webService = new WebService();
			this.webService.setMessage(ex.toString());
			lstWebServiceResult.add(this.webService);
		} finally {
			if (connSQL != null)
				try {
					connSQL.close();
					connSQL = null;
				} catch (SQLException cl) {
					logger.error("[WebService.delete] " + cl.toString());
				}
		}
		String strReturn = gson.toJson(lstWebServiceResult);
		return strReturn;
	}

	/**
	 * Lists history rows for one webServiceID, newest first, keeping at most maxRows of them; both
	 * keys are required, and a missing or non-numeric value leaves the result as an empty list.
	 */
	public String getModificationHistoryJSON(LinkedHashMap mapJsonObj)
	{
		Connection connSQL = null;
		PreparedStatement pstmt  = null;
		ResultSet rsConexao = null;
		LinkedList<WebServiceModificationHistory> lstWebServiceHistoryModification = new LinkedList<WebServiceModificationHistory>();
		try {
			connSQL = jUtils.getConnection(0,mapConnection,mapConnection.get("homeDir"), Integer.MIN_VALUE);
			connSQL.setAutoCommit(false);
			String strSQL = "SELECT A.WEBSERVICE_ID ID, A.WEBSERVICE_NAME NAME," +
								"A.CREATED_DATE, A.CREATED_BY, A.MODIFIED_DATE, A.MODIFIED_BY, " +
								"B.FULL_NAME CREATED_BY_FULL_NAME, C.FULL_NAME MODIFIED_BY_FULL_NAME " +
					 			"FROM JETL_H_WEBSERVICE A " +
					 			"LEFT OUTER JOIN JETL_T_USER B " +
					 			"ON A.CREATED_BY = B.LOGIN " +
					 			"LEFT OUTER JOIN JETL_T_USER C " +
					 			"ON A.MODIFIED_BY = C.LOGIN " +
					 			"WHERE A.WEBSERVICE_ID = ? " +
					 			"ORDER BY A.MODIFIED_DATE DESC";
			pstmt = connSQL.prepareStatement(strSQL);
			int countParameters=1;
			// The ID is bound as a string, so the value is passed exactly as the map gives it.
			pstmt.setString(countParameters, mapJsonObj.get("webServiceID").toString());
			int maxRows = Integer.parseInt(mapJsonObj.get("maxRows").toString());
			rsConexao = pstmt.executeQuery();
			// With maxRows 0 the list stays empty; with maxRows 2 and five history rows, only the
			// two newest are returned.
			while (rsConexao.next() && lstWebServiceHistoryModification.size() < maxRows)
			{
				WebServiceModificationHistory webServiceModificationHistory = new WebServiceModificationHistory();
				webServiceModificationHistory.setWebServiceID(rsConexao.getInt("ID"));
				webServiceModificationHistory.setWebServiceName(rsConexao.getString("NAME"));
				webServiceModificationHistory.setCreatedDate(rsConexao.getTimestamp("CREATED_DATE"));
				webServiceModificationHistory.setCreatedBy(rsConexao.getString("CREATED_BY"));
				// Unlike the other queries, this fallback uses the login only when the full name
				// is null, so an empty full name is kept as it is.
				webServiceModificationHistory.setCreatedByFullName(rsConexao.getString("CREATED_BY_FULL_NAME")!=null?rsConexao.getString("CREATED_BY_FULL_NAME"):rsConexao.getString("CREATED_BY"));
				webServiceModificationHistory.setModifiedDate(rsConexao.getTimestamp("MODIFIED_DATE"));
				webServiceModificationHistory.setModifiedBy(rsConexao.getString("MODIFIED_BY"));
				webServiceModificationHistory.setModifiedByFullName(rsConexao.getString("MODIFIED_BY_FULL_NAME")!=null?rsConexao.getString("MODIFIED_BY_FULL_NAME"):rsConexao.getString("MODIFIED_BY"));
				lstWebServiceHistoryModification.add(webServiceModificationHistory);
			}
			rsConexao.close();
			rsConexao = null;
			pstmt.close();
			pstmt = null;
			connSQL.close();
			connSQL=null;
		} catch (Exception ex) {
			logger.error("Error - " + ex.toString());
		} finally {
			if (connSQL != null)
				try {
					connSQL.close();
					connSQL = null;
				} catch (SQLException cl) {
					logger.error("[WebServiceDAO.getModificationHistoryJSON] " + cl.toString());
				}
		}
		String strReturn = gson.toJson(lstWebServiceHistoryModification);
		return strReturn;
	}

	/**
	 * Loads a WSDL with SoapUI and returns JSON with "operations" (names), "operationsTemplate"
	 * (name to generated request) and, after a failure, "message"; both lists start with a blank
	 * entry.
	 */
	@SuppressWarnings("unchecked")
	public String getOperationNameByInitialWSDL(LinkedHashMap mapJsonObj)
	{
		HashMap<String,Object> mapReturn = new HashMap<String,Object>();
		ArrayList<String> lstOperations = new ArrayList<String>();
		HashMap<String,String> lstOperationsTemplate = new HashMap<String,String>();
		try {
			// Proxy settings from the launcher home directory are applied before the WSDL is
			// fetched.
			jUtils.getProxy(launcherJETL.getHomeDir());
			// A fresh standalone SoapUI core is installed on each call, with response compression
			// turned off, before the import runs.
			DefaultSoapUICore core = DefaultSoapUICore.createDefault();
			SoapUI.setSoapUICore(core);
		    SoapUI.setStandalone(true);
		    SoapUI.getSettings().setBoolean(HttpSettings.RESPONSE_COMPRESSION,false);
		    WsdlProject project = new WsdlProject();
		    // Only the first imported interface is used; a WSDL with no interfaces throws
		    // ArrayIndexOutOfBoundsException, which becomes the message.
		    WsdlInterface iface = WsdlInterfaceFactory.importWsdl(project, mapJsonObj.get("webServiceInitialWSDL").toString(), true)[0];
		    Operation[] arrOperation = iface.getAllOperations();
		    Operation operationTmp;
		    lstOperations = new ArrayList<String>();
		    lstOperationsTemplate = new HashMap<String,String>();
		    // A blank first entry is added, so a WSDL with operations A and B gives ["", "A",
		    // "B"], with "" mapped to "".
		    lstOperations.add("");
		    lstOperationsTemplate.put("", "");
		    for (int i=0; i<arrOperation.length; i++)
		    {
		    	operationTmp = arrOperation[i];
		    	lstOperations.add(operationTmp.getName());
		    	// Templates are keyed by name, so two operations sharing a name appear twice in
		    	// the list but only once in the map, holding the last template.
		    	lstOperationsTemplate.put(operationTmp.getName(),operationTmp.createRequest(true));
		    }
		    // The interface and the project are released only on the success path.
		    iface.release();
		    iface = null;
		    project.release();
		    project = null;
		} catch (Exception ex) {
			logger.error(JiangUtilsV2.messageFormat("1.32",ex.toString()));
			strMessage=ex.toString();
			mapReturn.put("message",strMessage);
		} catch (OutOfMemoryError ex) {
			logger.error(JiangUtilsV2.messageFormat("1.32",ex.toString()));
			strMessage=ex.toString();
			mapReturn.put("message",strMessage);
		} catch (NoClassDefFoundError ex) {
			logger.error(JiangUtilsV2.messageFormat("1.32",ex.toString()));
			strMessage=ex.toString();
			mapReturn.put("message",strMessage);
		}
		// The lists are always returned; after a failure they hold whatever was built before it,
		// at least the initial empty lists.
		mapReturn.put("operations",lstOperations);
		mapReturn.put("operationsTemplate",lstOperationsTemplate);
		String strReturn = gson.toJson(mapReturn);
		return strReturn;
	}
}
