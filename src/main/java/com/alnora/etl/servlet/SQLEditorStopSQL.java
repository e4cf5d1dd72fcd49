/*
 * Stops a SQL editor run held in the HTTP session and answers with a JSON message. The request
 * needs a JSON content type, and the session must hold a login, a profile and the SQL_EDITOR
 * permission. The body must name a connectionID and a sqlNumber that are neither empty nor "0".
 * These two values build a session key; the ConnectionDAO stored under it is told to stop, and the
 * key is then cleared. Every outcome, failures included, is written as a Gson-serialized
 * Connection whose message carries the result.
 */
package com.alnora.etl.servlet;

import com.google.gson.Gson;
import com.alnora.etl.common.Logger;
import com.alnora.etl.dao.Connection;
import com.alnora.etl.dao.ConnectionDAO;
import com.alnora.etl.dao.Profile;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.json.simple.parser.ContainerFactory;
import org.json.simple.parser.JSONParser;

@WebServlet(name = "SQLEditorStopSQL", urlPatterns = { "/servlet/sqlEditorStopSQL" })
public class SQLEditorStopSQL extends HttpServlet {
	private static final long serialVersionUID = -271330871297525883L;
	// Charset used to decode the request body; the response charset is set separately by a literal
	// in doPost.
	String strEncoding = "UTF-8";

	// GET requests go through exactly the same handling as POST, so they too must send a JSON
	// content type.
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doPost(request, response);
	}
	
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException,
	IOException {
		String strJSONResult = "";
		
		response.setContentType("application/json");
        response.setCharacterEncoding("UTF-8");
		PrintWriter out = response.getWriter();
		Logger logger = new Logger();
		try {
			String strContentType = request.getContentType();
			// A missing Content-Type header, or one not starting with application/json
			// (text/plain, for example), ends the request with 406 before the session or body is
			// read. If the check itself throws, the error is only logged and handling continues
			// below.
			if (strContentType == null || !strContentType.startsWith("application/json")) {
		        response.sendError(HttpServletResponse.SC_NOT_ACCEPTABLE, "JETL - Invalid Content Type - 406 - Not Acceptable");
		        out.print("{\"message\": \"JETL - Invalid Content Type - 406 - Not Acceptable\"}");
				out.flush();
				out.close();
				return;
			}
		}
		catch (Exception ex) {
			logger.info("Error - " + ex.toString());
		}
		
		try {
			String strConnectionSessionTmp = "";
			HttpSession session = request.getSession();
			if (session.getAttribute("login") != null && !session.getAttribute("login").equals("")) {
				if (session.getAttribute("profile") != null && !session.getAttribute("profile").equals("")) {
					// Access requires a profile permission whose short description is exactly
					// SQL_EDITOR; the cast expects the profile attribute to be a Profile.
					if (((Profile) session.getAttribute("profile")).getProfilePermission().stream().anyMatch((profilePermission) -> ("SQL_EDITOR".equals(profilePermission.getPermissionShdesc())))) {
						JSONParser jsonParser = new JSONParser();
						
						// Keeps JSON object keys in their original order
						ContainerFactory orderedKeyFactory = new ContainerFactory() {
							@Override
							public List creatArrayContainer() {
								// Returning null makes json-simple use its own JSONArray for
								// arrays, so a body whose top level is an array fails the
								// LinkedHashMap cast below and ends in the catch block.
								return null;
							}

							@Override
							public Map createObjectContainer() {
								return new LinkedHashMap();
							}
						};
						BufferedReader br = new BufferedReader(new InputStreamReader(request.getInputStream(), strEncoding));
						Object jsonObj = jsonParser.parse(br, orderedKeyFactory);
						LinkedHashMap mapJsonObj = (LinkedHashMap) jsonObj;
						ConnectionDAO connectionDAO = null;
						// A missing key is rejected here, and so is a numeric 0, which json-simple
						// returns as a number whose toString is "0".
						if (mapJsonObj.get("connectionID") != null && !mapJsonObj.get("connectionID").toString().equals("") && !mapJsonObj.get("connectionID").toString().equals("0")) {
							if (mapJsonObj.get("sqlNumber") != null && !mapJsonObj.get("sqlNumber").toString().equals("") && !mapJsonObj.get("sqlNumber").toString().equals("0")) {
								// The session key combines both values; for example, connectionID
								// 5 and sqlNumber 2 give "connectionID5-sqlNumber-2".
								strConnectionSessionTmp = "connectionID" + mapJsonObj.get("connectionID").toString() + "-sqlNumber-" + mapJsonObj.get("sqlNumber").toString();
								if (session.getAttribute(strConnectionSessionTmp) != null && !session.getAttribute(strConnectionSessionTmp).equals("")) {
									connectionDAO = (ConnectionDAO)session.getAttribute(strConnectionSessionTmp);
									// Only a DAO actually found under the key is stopped; the
									// local reference is then dropped so that the write below
									// clears the key.
									connectionDAO.stopSQLEditor();
									connectionDAO = null;
								}
								// connectionDAO is null on both paths here, and setting a session
								// attribute to null removes it. The same success message is
								// therefore returned whether or not a run was stored.
								session.setAttribute(strConnectionSessionTmp, connectionDAO);
								Connection connectionResult = new Connection();
								connectionResult.setMessage("Connection was interrupted successfully!!!");
								strJSONResult = (new Gson()).toJson(connectionResult);
							}
							else {
								Connection connectionResult = new Connection();
								connectionResult.setMessage("Error - Invalid Connection");
								strJSONResult = (new Gson()).toJson(connectionResult);
							}
						}
						else {
							Connection connectionResult = new Connection();
							connectionResult.setMessage("Error - Invalid Connection");
							strJSONResult = (new Gson()).toJson(connectionResult);
						}
					}
					else {
						Connection connectionResult = new Connection();
						connectionResult.setMessage("Error - Access Denied");
						strJSONResult = (new Gson()).toJson(connectionResult);
					}
				}
				else {
					Connection connectionResult = new Connection();
					connectionResult.setMessage("Error - Access Denied");
					strJSONResult = (new Gson()).toJson(connectionResult);
				}
			}
			else {
				Connection connectionResult = new Connection();
				connectionResult.setMessage("Error - Access Denied");
				strJSONResult = (new Gson()).toJson(connectionResult);
			}
		} catch(Exception ex) {
			// Any failure, such as malformed JSON or a failed cast, becomes a Connection message
			// carrying the exception text, and the HTTP status is left unchanged.
			System.out.println("Error - " + ex.toString() );
			Connection connectionResult = new Connection();
			connectionResult.setMessage("Error - " + ex.toString());
			strJSONResult = (new Gson()).toJson(connectionResult);
		}
		// Every path writes exactly one JSON document here, except the early 406 return above.
		out.print(strJSONResult);
		out.flush();
		out.close();
	}
}
