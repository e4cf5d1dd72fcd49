/*
 * Reads and writes tag rows in JETL_T_TAG and copies a row into JETL_H_TAG before it is updated or
 * deleted. Both save methods and delete get a connection from jUtils, turn auto-commit off, run
 * their statements, commit, and then call reloadMenu, which runs a short text exchange over a
 * socket with the host and port read from the connection map. The query methods turn each result
 * row into a Tag or TagModificationHistory and return the list as JSON built by Gson. The fields
 * tag, strCommand and the timing values are overwritten by every call, and saveHistory reads its
 * target ID from tag, so callers set tag before calling it.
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

/**
 * All working state lives in instance fields, so two calls running at once on the same instance
 * would overwrite each other's tag, command text and timings.
 */
public class TagDAO {
	
	//Dados para conexao com base de dados
	HashMap<String, String> mapConnection = null;
	/**
	 * Only a default; the constructor always replaces it with the user name it is given.
	 */
	String strUserName = "JETL";
	String strHomeDir = "";
	Logger logger = new Logger();
	
	//Variaveis
	String strCommand;
	/**
	 * startTime, endTime and elapsed are shared by every method, and saveHistory resets startTime,
	 * so each caller restarts the clock after calling it.
	 */
	long startTime;
	long endTime;
	long elapsed;
	/**
	 * The tag being saved or deleted; saveHistory reads its ID, and the catch blocks in save and
	 * delete attach the error text to it.
	 */
	Tag tag;
	JiangUtils jUtils;
	String strMessage = "";
	/**
	 * Dates in the returned JSON use ISO-style date and time with milliseconds and the zone offset
	 * given by the X pattern letter.
	 */
	Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX").create();
	
	//Dados de conexao com servidor
	String strServidor = "localhost";
	/**
	 * Only a default; the constructor replaces it with the "porta" entry, and if that entry is
	 * missing, parseInt in reloadMenu fails and the reload is reported as failed.
	 */
	String strPort = "4444";
	
	/**
	 * Appended as a LIMIT clause by getByFilterJSON to cap how many rows a filtered search
	 * returns.
	 */
	int maxRecords = 100;
	
	/**
	 * The map must not be null and must hold the keys homeDir, jetl-core-hostname and porta,
	 * because all three are read here.
	 */
	public TagDAO(HashMap<String, String> _mapConnection, String _strUserName) {
		mapConnection = _mapConnection;
		strUserName = _strUserName;
		jUtils = new JiangUtils(mapConnection, strUserName, true, mapConnection.get("homeDir"), false);
		strServidor = mapConnection.get("jetl-core-hostname");
		strPort = mapConnection.get("porta");
	}
	
	/**
	 * A tag ID of 0 inserts a new row and reads back the generated TAG_ID; any other ID first
	 * copies the row to history, then updates it. If anything throws, commit is not reached,
	 * ex.toString() is stored as the tag's message, and the same tag object is returned.
	 */
	public Tag save(Tag _tag) {
		tag = _tag;
		
		try(java.sql.Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE)) {
			logger.debug(JiangUtilsV2.messageFormat("13.1"));
			PreparedStatement pstmt;
			ResultSet rs;
			// 0 is the ID a new Tag carries before the database has given it one.
			if(tag.getTagID() == 0) { //Se vazio, eh um INSERT
				strCommand = "INSERT INTO JETL_T_TAG (TAG_NAME, TAG_TYPE_ID, VALUE, FG_ATV, CREATED_DATE, CREATED_BY, MODIFIED_DATE, MODIFIED_BY, CONNECTION_ID) VALUES ( ?, ?, ?, ?, ?, ?, ?, ?, ?)";
				logger.debug(JiangUtilsV2.messageFormat("13.4", strCommand));
				connSQL.setAutoCommit(false);
				startTime = System.currentTimeMillis();
				// Passing the column name asks the driver to return TAG_ID from the insert, which
				// the getGeneratedKeys call below reads.
				pstmt = connSQL.prepareStatement(strCommand, new String[]{"TAG_ID"});
				pstmt.setString(1, tag.getTagName());
				pstmt.setInt(2, tag.getTagTypeID());
				pstmt.setString(3, tag.getValue());
				pstmt.setString(4, tag.getFgAtv());
				// Both timestamps are set to now and both user columns to strUserName, not to any
				// user stored in the tag.
				pstmt.setTimestamp(5, new Timestamp(System.currentTimeMillis()));
				pstmt.setString(6, strUserName);
				pstmt.setTimestamp(7, new Timestamp(System.currentTimeMillis()));
				pstmt.setString(8, strUserName);
				pstmt.setInt(9, tag.getConnectionID());
				pstmt.execute();
				rs = pstmt.getGeneratedKeys();
				// Expects exactly one generated key row; the key is written into the tag so the
				// caller gets the new ID back.
				rs.next();
				tag.setTagID(rs.getInt(1));
				rs.close();
				rs = null;
			} else { //else eh um UPDATE
				//Salva tag atual no historico
				connSQL.setAutoCommit(false);
				// Runs on the same connection with auto-commit off, so the history copy and the
				// update below are committed together at the commit call further down, and the
				// copy keeps the values from before the update.
				saveHistory(connSQL);
				strCommand = "UPDATE JETL_T_TAG SET "
						+ "TAG_NAME = ?, "
						+ "TAG_TYPE_ID = ?, "
						+ "VALUE = ?, "
						+ "FG_ATV = ?, "
						+ "MODIFIED_DATE = ?, "
						+ "MODIFIED_BY = ?, "
						+ "CONNECTION_ID = ? "
						+ "WHERE TAG_ID = ?";
				logger.debug(JiangUtilsV2.messageFormat("13.4", strCommand));
				connSQL.setAutoCommit(false);
				// The clock restarts after saveHistory, so the time logged below covers the
				// update, the commit and the reloadMenu socket exchange.
				startTime = System.currentTimeMillis();
				pstmt = connSQL.prepareStatement(strCommand);
				pstmt.setString(1, tag.getTagName());
				pstmt.setInt(2, tag.getTagTypeID());
				pstmt.setString(3, tag.getValue());
				pstmt.setString(4, tag.getFgAtv());
				pstmt.setTimestamp(5, new Timestamp(System.currentTimeMillis()));
				pstmt.setString(6, strUserName);
				pstmt.setInt(7, tag.getConnectionID());
				pstmt.setInt(8, tag.getTagID());
				pstmt.execute();
			}
			connSQL.commit();
			// Its boolean result is not checked; a failed reload is only logged and the saved tag
			// is still returned without a message.
			reloadMenu(strUserName);
			endTime = System.currentTimeMillis();
			elapsed = endTime - startTime;
			logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));
			pstmt.close();
			// try-with-resources closes the connection again on exit, which JDBC treats as a no-op
			// for a closed connection.
			connSQL.close();
			logger.debug(JiangUtilsV2.messageFormat("13.6"));
		} catch(Exception ex) {
			logger.error(JiangUtilsV2.messageFormat("1.32", ex.toString()));
			tag.setMessage(ex.toString());
		}
		return tag;
	}
	
	public void saveHistory(java.sql.Connection _connSQL) throws Exception {
		// No column list is given, so JETL_H_TAG must have its columns in this exact order. The
		// two placeholders take the place of the row's own modified date and user, so the history
		// row records who replaced it and when. If no row has this ID, nothing is inserted.
		strCommand = "INSERT INTO JETL_H_TAG"
					+ " SELECT TAG_ID, TAG_NAME, TAG_TYPE_ID, VALUE, CREATED_DATE, CREATED_BY, ?, ?, FG_ATV, CONNECTION_ID FROM JETL_T_TAG WHERE TAG_ID = ?";
		logger.debug(JiangUtilsV2.messageFormat("13.4", strCommand));
		PreparedStatement pstmt = _connSQL.prepareStatement(strCommand);
		// Exceptions are not caught here; they reach save or delete, whose catch blocks skip the
		// commit.
		pstmt.setTimestamp(1, new Timestamp(System.currentTimeMillis()));
		pstmt.setString(2, strUserName);
		pstmt.setInt(3, tag.getTagID());
		startTime = System.currentTimeMillis();
		pstmt.execute();
		endTime = System.currentTimeMillis();
		elapsed = endTime - startTime;
		logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));
		pstmt.close();
	}
	
	public String getAllJSON() {
		LinkedList<Tag> lstTag = new LinkedList<Tag>();
		// Lists every tag ordered by name, adding the connection name, the creator's and
		// modifier's full names, and a Y/N flag that is Y when an object lock of type 'TAG' exists
		// for the tag.
		try(java.sql.Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE)) {
			connSQL.setAutoCommit(false);
			Statement stmt = connSQL.createStatement();
			String strSQL = "SELECT "
					+ "A.TAG_ID, "
					+ "A.TAG_NAME, "
					+ "A.TAG_TYPE_ID, "
					+ "A.VALUE, "
					+ "A.FG_ATV, "
					+ "A.CONNECTION_ID, "
					+ "D.CONNECTION_NAME, "
					+ "A.CREATED_DATE, "
					+ "A.CREATED_BY, "
					+ "A.MODIFIED_DATE, "
					+ "A.MODIFIED_BY, "
					+ "B.FULL_NAME CREATED_BY_FULL_NAME, "
					+ "C.FULL_NAME MODIFIED_BY_FULL_NAME, "
					+ "CASE WHEN E.OBJECT_ID IS NOT NULL THEN 'Y' ELSE 'N' END FLG_LOCKED "
					+ "FROM JETL_T_TAG A "
					+ "LEFT OUTER JOIN JETL_T_USER B "
					+ "ON A.CREATED_BY = B.LOGIN "
					+ "LEFT OUTER JOIN JETL_T_USER C "
					+ "ON A.MODIFIED_BY = C.LOGIN "
					+ "LEFT OUTER JOIN JETL_T_CONNECTION D "
					+ "ON A.CONNECTION_ID = D.CONNECTION_ID "
					+ "LEFT OUTER JOIN JETL_T_OBJECT_LOCK E "
					+ "ON A.TAG_ID = E.OBJECT_ID "
					+ "AND E.OBJECT_TYPE_ID = (SELECT F.OBJECT_TYPE_ID FROM JETL_R_OBJECT_TYPE F WHERE F.SHDESC = 'TAG') "
					+ "WHERE 1=1 ORDER BY A.TAG_NAME";
			// Every join is an outer join, so a tag is still listed when its user, connection or
			// lock rows are missing.
			ResultSet rsConexao = stmt.executeQuery(strSQL);
			while(rsConexao.next()) {
				Tag tag = new Tag();
				tag.setTagID(rsConexao.getInt("TAG_ID"));
				tag.setTagName(rsConexao.getString("TAG_NAME"));
				tag.setTagTypeID(rsConexao.getInt("TAG_TYPE_ID"));
				tag.setValue(rsConexao.getString("VALUE"));
				tag.setFgAtv(rsConexao.getString("FG_ATV"));
				tag.setConnectionID(rsConexao.getInt("CONNECTION_ID"));
				// A missing connection becomes an empty string, so the JSON always holds a
				// connection name.
				tag.setConnectionName((rsConexao.getString("CONNECTION_NAME") == null?"":rsConexao.getString("CONNECTION_NAME")));
				tag.setCreatedDate(rsConexao.getTimestamp("CREATED_DATE"));
				tag.setCreatedBy(rsConexao.getString("CREATED_BY"));
				// A null or empty full name falls back to the login; for example a missing
				// JETL_T_USER row for login "ana" yields "ana".
				tag.setCreatedByFullName((rsConexao.getString("CREATED_BY_FULL_NAME") == null || rsConexao.getString("CREATED_BY_FULL_NAME").equals("")?rsConexao.getString("CREATED_BY"):rsConexao.getString("CREATED_BY_FULL_NAME")));
				tag.setModifiedDate(rsConexao.getTimestamp("MODIFIED_DATE"));
				tag.setModifiedBy(rsConexao.getString("MODIFIED_BY"));
				tag.setModifiedByFullName((rsConexao.getString("MODIFIED_BY_FULL_NAME") == null || rsConexao.getString("MODIFIED_BY_FULL_NAME").equals("")?rsConexao.getString("MODIFIED_BY"):rsConexao.getString("MODIFIED_BY_FULL_NAME")));
				// The CASE expression already produces Y or N; the null check only supplies N if
				// the driver returns null.
				tag.setFlgLocked((rsConexao.getString("FLG_LOCKED") == null?"N":rsConexao.getString("FLG_LOCKED")));
				lstTag.add(tag);
			}
			rsConexao.close();
			rsConexao = null;
			stmt.close();
			stmt = null;
		} catch (Exception ex) {
			// Errors are only logged; the JSON then holds whatever rows were read before the
			// failure, or "[]" if none were.
			logger.error("Error - " + ex.toString());
		}
		String strReturn = gson.toJson(lstTag);
		return strReturn;
	}
	
	public String getByFilterJSON(LinkedHashMap _mapJsonObj) {
		LinkedList<Tag> lstTag = new LinkedList<Tag>();
		try(java.sql.Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE)) {
			connSQL.setAutoCommit(false);
			String strSQL = "";
			// When a modifiedDate filter is given, the search runs against the history table
			// JETL_H_TAG instead of the live table; the selected columns and joins are otherwise
			// the same.
			if(_mapJsonObj.get("modifiedDate") == null || _mapJsonObj.get("modifiedDate").toString().equals("")) {
				strSQL = "SELECT "
						+ "A.TAG_ID, "
						+ "A.TAG_NAME, "
						+ "A.TAG_TYPE_ID, "
						+ "A.VALUE, "
						+ "A.FG_ATV, "
						+ "A.CONNECTION_ID, "
						+ "D.CONNECTION_NAME, "
						+ "A.CREATED_DATE, "
						+ "A.CREATED_BY, "
						+ "A.MODIFIED_DATE, "
						+ "A.MODIFIED_BY, "
						+ "B.FULL_NAME CREATED_BY_FULL_NAME, "
						+ "C.FULL_NAME MODIFIED_BY_FULL_NAME, "
						+ "CASE WHEN E.OBJECT_ID IS NOT NULL THEN 'Y' ELSE 'N' END FLG_LOCKED "
						+ "FROM JETL_T_TAG A "
						+ "LEFT OUTER JOIN JETL_T_USER B "
						+ "ON A.CREATED_BY = B.LOGIN "
						+ "LEFT OUTER JOIN JETL_T_USER C "
						+ "ON A.MODIFIED_BY = C.LOGIN "
						+ "LEFT OUTER JOIN JETL_T_CONNECTION D "
						+ "ON A.CONNECTION_ID = D.CONNECTION_ID "
						+ "LEFT OUTER JOIN JETL_T_OBJECT_LOCK E "
						+ "ON A.TAG_ID = E.OBJECT_ID "
						+ "AND E.OBJECT_TYPE_ID = (SELECT F.OBJECT_TYPE_ID FROM JETL_R_OBJECT_TYPE F WHERE F.SHDESC = 'TAG') "
						+ "WHERE 1=1 ";
			} else {
				strSQL = "SELECT "
						+ "A.TAG_ID, "
						+ "A.TAG_NAME, "
						+ "A.TAG_TYPE_ID, "
						+ "A.VALUE, "
						+ "A.FG_ATV, "
						+ "A.CONNECTION_ID, "
						+ "D.CONNECTION_NAME, "
						+ "A.CREATED_DATE, "
						+ "A.CREATED_BY, "
						+ "A.MODIFIED_DATE, "
						+ "A.MODIFIED_BY, "
						+ "B.FULL_NAME CREATED_BY_FULL_NAME, "
						+ "C.FULL_NAME MODIFIED_BY_FULL_NAME, "
						+ "CASE WHEN E.OBJECT_ID IS NOT NULL THEN 'Y' ELSE 'N' END FLG_LOCKED "
						+ "FROM JETL_H_TAG A "
						+ "LEFT OUTER JOIN JETL_T_USER B "
						+ "ON A.CREATED_BY = B.LOGIN "
						+ "LEFT OUTER JOIN JETL_T_USER C "
						+ "ON A.MODIFIED_BY = C.LOGIN "
						+ "LEFT OUTER JOIN JETL_T_CONNECTION D "
						+ "ON A.CONNECTION_ID = D.CONNECTION_ID "
						+ "LEFT OUTER JOIN JETL_T_OBJECT_LOCK E "
						+ "ON A.TAG_ID = E.OBJECT_ID "
						+ "AND E.OBJECT_TYPE_ID = (SELECT F.OBJECT_TYPE_ID FROM JETL_R_OBJECT_TYPE F WHERE F.SHDESC = 'TAG') "
						+ "WHERE 1=1 ";
			}				
			
			// Only the keys tagID, tagName, tagValue and modifiedDate add conditions; other keys
			// and null or empty values are ignored. For example {tagName: "abc", tagID: "7"}
			// appends " AND A.TAG_NAME LIKE ? AND A.TAG_ID = ?".
			for (Object strKeyJson : _mapJsonObj.keySet()) {
				if(_mapJsonObj.get(strKeyJson) != null && (!_mapJsonObj.get(strKeyJson).toString().equals(""))) {
					if(strKeyJson.toString().equals("tagID")) {
						strSQL += " AND A.TAG_ID = ?";
					} else if(strKeyJson.toString().equals("tagName")) {
						strSQL += " AND A.TAG_NAME LIKE ?";
					} else if(strKeyJson.toString().equals("tagValue")) {
						strSQL += " AND A.VALUE LIKE ?";
					} else if(strKeyJson.toString().equals("modifiedDate")) {
						strSQL += " AND A.MODIFIED_DATE = ?";
					}
				}
			}
			//Limita a quantidade de registros retornados
			strSQL += " LIMIT " + String.valueOf(maxRecords);
			// The text now ends with the LIMIT clause built from maxRecords, which the database
			// must accept.
			PreparedStatement pstmt = connSQL.prepareStatement(strSQL);			
			int countParameters = 1;
			// This loop must skip and match keys exactly as the loop that built the SQL did, so
			// the placeholder numbers line up; LinkedHashMap gives both loops the same key order.
			// For the example above, parameter 1 is "%abc%" and parameter 2 is 7.
			for (Object strKeyJson : _mapJsonObj.keySet()) {
				if(_mapJsonObj.get(strKeyJson) != null && (!_mapJsonObj.get(strKeyJson).toString().equals(""))) {
					if(strKeyJson.toString().equals("tagID")) {
						// A non-numeric tagID throws NumberFormatException, which the catch below
						// logs, and "[]" is returned.
						pstmt.setInt(countParameters, Integer.parseInt(_mapJsonObj.get(strKeyJson).toString()));
						countParameters++;
					} else if(strKeyJson.toString().equals("tagName")) {						
						pstmt.setString(countParameters, "%" + _mapJsonObj.get(strKeyJson).toString() + "%");
						countParameters++;
					} else if(strKeyJson.toString().equals("tagValue")) {
						pstmt.setString(countParameters, "%" + _mapJsonObj.get(strKeyJson).toString() + "%");
						countParameters++;
					} else if(strKeyJson.toString().equals("modifiedDate")) {
						// The date must match "yyyy-MM-dd HH:mm:ss" and is parsed in the JVM's
						// default zone with zero milliseconds, then compared with = against
						// MODIFIED_DATE.
						pstmt.setTimestamp(countParameters, new Timestamp(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(_mapJsonObj.get(strKeyJson).toString()).getTime()));
						countParameters++;
					}
				}
			}
			ResultSet rsConexao = pstmt.executeQuery();
			int countRecords = 0;
			while(rsConexao.next()) {
				Tag tag = new Tag();
				tag.setTagID(rsConexao.getInt("TAG_ID"));
				tag.setTagName(rsConexao.getString("TAG_NAME"));
				tag.setTagTypeID(rsConexao.getInt("TAG_TYPE_ID"));
				tag.setValue(rsConexao.getString("VALUE"));
				tag.setFgAtv(rsConexao.getString("FG_ATV"));
				tag.setConnectionID(rsConexao.getInt("CONNECTION_ID"));
				tag.setConnectionName((rsConexao.getString("CONNECTION_NAME") == null?"":rsConexao.getString("CONNECTION_NAME")));
				tag.setCreatedDate(rsConexao.getTimestamp("CREATED_DATE"));
				tag.setCreatedBy(rsConexao.getString("CREATED_BY"));
				tag.setCreatedByFullName((rsConexao.getString("CREATED_BY_FULL_NAME") == null || rsConexao.getString("CREATED_BY_FULL_NAME").equals("")?rsConexao.getString("CREATED_BY"):rsConexao.getString("CREATED_BY_FULL_NAME")));
				tag.setModifiedDate(rsConexao.getTimestamp("MODIFIED_DATE"));
				tag.setModifiedBy(rsConexao.getString("MODIFIED_BY"));
				tag.setModifiedByFullName((rsConexao.getString("MODIFIED_BY_FULL_NAME") == null || rsConexao.getString("MODIFIED_BY_FULL_NAME").equals("")?rsConexao.getString("MODIFIED_BY"):rsConexao.getString("MODIFIED_BY_FULL_NAME")));
				tag.setFlgLocked((rsConexao.getString("FLG_LOCKED") == null?"N":rsConexao.getString("FLG_LOCKED")));
				lstTag.add(tag);
				countRecords++;
				if(countRecords > maxRecords) {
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
		String strReturn = gson.toJson(lstTag);
		return strReturn;
	}
	
	/**
	 * Returns true only when the server's last reply is exactly "RELOAD_MENU_OK". Requests go out
	 * as text lines; replies after the first line are read as serialized Strings. Any connection
	 * or stream error is logged and the method returns false.
	 */
	public boolean reloadMenu(String _strUserName) {
		String fromServer = "";
		String fromUser = "";
		String strMessage = "";
		Socket clientSocket = null;
		
		try {
			clientSocket = new Socket(strServidor, Integer.parseInt(strPort));
			PrintWriter out = new PrintWriter(clientSocket.getOutputStream(), true);
			BufferedReader in = new BufferedReader(new InputStreamReader(clientSocket.getInputStream()));
			// Constructing an ObjectInputStream reads the stream header from the server, so this
			// line waits until the server has sent it.
			ObjectInputStream ois = new ObjectInputStream(clientSocket.getInputStream()) {
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
					// Any serialized class other than java.lang.String is rejected with
					// InvalidClassException; that is an IOException, so it lands in the
					// IOException catch and the reload is reported as failed.
					if(!String.class.getName().equals(desc.getName())) {
						throw new InvalidClassException(desc.getName(), "Unexpected class in server response");
					}
					return super.resolveClass(desc);
				}

				@Override
				protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
					throw new InvalidClassException("Unexpected proxy class in server response");
				}
			};
			// The first line from the server is read and not examined.
			fromServer = in.readLine();
			logger.info(JiangUtilsV2.messageFormat("12.1"));
			//Verifica versao
			fromUser = JiangConstants.strVersion;
			// The client sends its version string first; the server must confirm it before it
			// accepts a command.
			logger.info(JiangUtilsV2.messageFormat("12.2", fromUser));
			out.println(fromUser);
			fromServer = (String) ois.readObject();
			logger.info(JiangUtilsV2.messageFormat("12.3", fromServer));
			if(fromServer != null) {
				// Accepts the bare reply or one whose first "||"-separated field matches; for
				// example "VERSAO_OK||extra" splits to ["VERSAO_OK", "extra"].
				if(fromServer.equals("VERSAO_OK") || fromServer.split("\\|\\|")[0].equals("VERSAO_OK")) {
					//Envia comando RELOAD_MENU
					fromUser = "RELOAD_MENU";
					// If the version reply is anything else, no command is sent and that reply
					// becomes the final message, so the method returns false.
					logger.info(JiangUtilsV2.messageFormat("12.2", fromUser));
					out.println(fromUser);
					fromServer = (String) ois.readObject();
					logger.info(JiangUtilsV2.messageFormat("12.3", fromServer));
					if(fromServer.equals("COMANDO_ACEITO")) {
						//Envia o usuario
						fromUser = _strUserName + "||N";
						// The user name is sent with a literal "||N" suffix, for example
						// "jetl||N".
						logger.info(JiangUtilsV2.messageFormat("12.2", fromUser));
						out.println(fromUser);
						fromServer = (String) ois.readObject();
						logger.info(JiangUtilsV2.messageFormat("12.3", fromServer));
					}
				}
			}
			ois.close();
			out.close();
			in.close();
			// The last reply received is what decides the return value below.
			strMessage = fromServer;
		}
		catch(UnknownHostException ex) {
			// Each failure path replaces strMessage with a log message, so the comparison below
			// fails and false is returned.
			strMessage = JiangUtilsV2.messageFormat("12.8", strServidor);
			logger.error(strMessage);
		}
		catch(IOException ex) {
			strMessage = JiangUtilsV2.messageFormat("12.11", strServidor);
			logger.error(strMessage);
		}
		catch(Exception ex) {
			strMessage = JiangUtilsV2.messageFormat("12.11", strServidor);
			logger.error(strMessage);
		}
		finally   
		{
			// The socket is closed whether or not the exchange succeeded; a close error replaces
			// strMessage, which also makes the result false.
			try
			{	
				if(clientSocket != null) {
					clientSocket.close();
				}
			}
			catch(IOException ex)
			{
				logger.error(JiangUtilsV2.messageFormat("12.10"));
				strMessage = JiangUtilsV2.messageFormat("1.32", ex.toString());
				logger.error(strMessage);
			}
		}
		// Only this exact final reply counts as a successful reload.
		if (!strMessage.equals("RELOAD_MENU_OK")) {
			logger.error(JiangUtilsV2.messageFormat("12.14"));
			return false;
		}
		
		return true;
	}
	
	/**
	 * Builds a Tag from request fields and passes it to save(Tag). Every key read here must be
	 * present, otherwise toString throws NullPointerException, which this method does not catch.
	 */
	public Tag save(LinkedHashMap<?,?> _mapJsonObj) { 
		tag = new Tag();
		tag.setTagID(Integer.parseInt(_mapJsonObj.get("tagID").toString()));
		tag.setTagName(_mapJsonObj.get("tagName").toString());
		tag.setTagTypeID(Integer.parseInt(_mapJsonObj.get("tagTypeID").toString()));
		tag.setValue(_mapJsonObj.get("tagValue").toString());
		tag.setFgAtv(_mapJsonObj.get("tagFgAtv").toString());
		tag.setConnectionID(Integer.parseInt(_mapJsonObj.get("tagConnectionID").toString()));
		// modifiedBy is stored on the tag, but save(Tag) writes strUserName to MODIFIED_BY
		// instead.
		tag.setModifiedBy(_mapJsonObj.get("modifiedBy").toString());
		tag = save(tag);
		return tag;
	}
	
	public String delete(LinkedHashMap _mapJsonObj) {
		ArrayList<Tag> lstTagResult = new ArrayList<Tag>();
		ArrayList<Integer> arrTagID = new ArrayList<Integer>();
		// Starting from null lets the catch block tell whether a failure happened before any ID
		// was handled.
		tag = null;
		// A JSON array under arrTagID deletes several tags; otherwise the single tagID value is
		// used. Parsing errors here occur outside the try block and reach the caller.
		if(_mapJsonObj.containsKey("arrTagID")) {
			JSONArray jsonArrayTmp = (JSONArray)_mapJsonObj.get("arrTagID");
			for(int i = 0; i < jsonArrayTmp.size(); i++) {
				// json-simple parses JSON integers as Long, which is why each element is cast to
				// Long before narrowing to int.
				arrTagID.add(((Long)jsonArrayTmp.get(i)).intValue());
			}
		} else {
			arrTagID.add(Integer.parseInt(_mapJsonObj.get("tagID").toString()));
		}
		
		// Each ID gets its own history copy, delete and commit, so earlier deletions stay
		// committed if a later one fails. For IDs [3, 5, 9] with a failure on 9, tags 3 and 5 are
		// deleted and the result lists 3, 5 and a tag 9 carrying the error message.
		try(java.sql.Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE)) {
			for(int tagCount = 0; tagCount < arrTagID.size(); tagCount++) {
				tag = new Tag();
				tag.setTagID(arrTagID.get(tagCount));
				
				// With auto-commit off, the history copy and the delete for one ID are committed
				// together or not at all.
				connSQL.setAutoCommit(false);
				//Backup
				saveHistory(connSQL);

				strCommand = "DELETE FROM JETL_T_TAG WHERE TAG_ID = ?";
				logger.debug(JiangUtilsV2.messageFormat("13.4", strCommand));
				PreparedStatement pstmt = connSQL.prepareStatement(strCommand);
				//TagID
				pstmt.setInt(1, tag.getTagID());
				startTime = System.currentTimeMillis();
				pstmt.execute();
				endTime = System.currentTimeMillis();
				elapsed = endTime - startTime;
				logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));
				pstmt.close();

				logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));
				startTime = System.currentTimeMillis();
				// The commit is timed separately, and its duration is logged on its own line.
				connSQL.commit();
				endTime = System.currentTimeMillis();
				elapsed = endTime - startTime;
				logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));
				pstmt.close();
				logger.debug(JiangUtilsV2.messageFormat("13.6"));
				lstTagResult.add(tag);
			}
			// The connection is closed before reloadMenu, so no database connection is held open
			// during the socket exchange.
			if (connSQL != null) {
				if(!connSQL.isClosed()) {
					connSQL.close();
				}
			}
			
			// Runs once after all IDs are deleted, and is skipped if any ID failed.
			reloadMenu(strUserName);
		} catch(Exception ex) {
			logger.error("Error - " + ex.toString());
			// tag stays null only when the failure came before the loop set it, for example when
			// getConnection throws.
			if(tag == null) {
				tag = new Tag();
			}
			tag.setMessage(ex.toString());
			lstTagResult.add(tag);
		}
		// The JSON holds one entry per deleted tag, plus the failed one with its message.
		String strReturn = gson.toJson(lstTagResult);
		return strReturn;
	}
	
	/**
	 * Returns history rows for one tag, newest first, capped at maxRows. Both tagID and maxRows
	 * must be present; a missing or non-numeric value is logged and "[]" is returned.
	 */
	public String getModificationHistoryJSON(LinkedHashMap _mapJsonObj) {
		LinkedList<TagModificationHistory> lstTagHistoryModification = new LinkedList<TagModificationHistory>();
		try(java.sql.Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE)) {
			connSQL.setAutoCommit(false);						
			String strSQL = "SELECT A.TAG_ID ID, "
					+ "A.TAG_NAME NAME,"						
					+ "A.CREATED_DATE, "
					+ "A.CREATED_BY, "
					+ "A.MODIFIED_DATE, "
					+ "A.MODIFIED_BY, "
					+ "B.FULL_NAME CREATED_BY_FULL_NAME, "
					+ "C.FULL_NAME MODIFIED_BY_FULL_NAME "
					+ "FROM JETL_H_TAG A "
					+ "LEFT OUTER JOIN JETL_T_USER B "
					+ "ON A.CREATED_BY = B.LOGIN "
					+ "LEFT OUTER JOIN JETL_T_USER C "
					+ "ON A.MODIFIED_BY = C.LOGIN "
					+ "WHERE A.TAG_ID = ? "
					+ "ORDER BY A.MODIFIED_DATE DESC";
			
			PreparedStatement pstmt = connSQL.prepareStatement(strSQL);			
			int countParameters = 1;
			
			// The ID is bound as a string and compared with TAG_ID by the database.
			pstmt.setString(countParameters, _mapJsonObj.get("tagID").toString());
			
			// maxRows is read before the query runs; 0 or a negative value gives an empty list.
			int maxRows = Integer.parseInt(_mapJsonObj.get("maxRows").toString());
			ResultSet rsConexao = pstmt.executeQuery();
			while(rsConexao.next()) {
				// Stops at maxRows rows; with maxRows 2 and five history rows, only the two most
				// recent are returned.
				if(lstTagHistoryModification.size() < maxRows) {
					TagModificationHistory tagModificationHistory = new TagModificationHistory();
					tagModificationHistory.setTagID(rsConexao.getInt("ID"));
					tagModificationHistory.setTagName(rsConexao.getString("NAME"));
					tagModificationHistory.setCreatedDate(rsConexao.getTimestamp("CREATED_DATE"));
					tagModificationHistory.setCreatedBy(rsConexao.getString("CREATED_BY"));
					// Unlike the other query methods, this falls back to the login only when the
					// full name is null; an empty full name is kept as it is.
					tagModificationHistory.setCreatedByFullName((rsConexao.getString("CREATED_BY_FULL_NAME") != null?rsConexao.getString("CREATED_BY_FULL_NAME"):rsConexao.getString("CREATED_BY")));
					tagModificationHistory.setModifiedDate(rsConexao.getTimestamp("MODIFIED_DATE"));
					tagModificationHistory.setModifiedBy(rsConexao.getString("MODIFIED_BY"));
					tagModificationHistory.setModifiedByFullName((rsConexao.getString("MODIFIED_BY_FULL_NAME") != null?rsConexao.getString("MODIFIED_BY_FULL_NAME"):rsConexao.getString("MODIFIED_BY")));
					lstTagHistoryModification.add(tagModificationHistory);
				} else {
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
		String strReturn = gson.toJson(lstTagHistoryModification);
		return strReturn;
	}
}
