/*
 * Answers history lookups for user records, with GET and POST running the same handler. A request
 * must have a JSON content type and a session with non-empty login and profile attributes. No
 * permission is checked. The JSON body is parsed into an ordered map and passed, with the
 * servlet's connection parameters, to UserDAO.getModificationHistoryJSON. Its string is written
 * back unchanged, and failures after the content-type check become a fixed 500 message.
 */
package com.alnora.etl.servlet;

import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.Logger;
import com.alnora.etl.dao.UserDAO;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.HashMap;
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

/**
 * This servlet is used to perform history search on user table.
 *
 */
@WebServlet(
name = "UserGetModificationHistory",
urlPatterns = {"/servlet/userGetModificationHistory"}
)
public class UserGetModificationHistory extends HttpServlet{
	private static final long serialVersionUID = -271330871297525883L;
	// Charset for decoding the request body; it is only read here.
	String strEncoding = "UTF-8"; //Default encoding UTF-8	
	
	// GET routes to doPost, so it needs a JSON content type and body too.
	protected void doGet(HttpServletRequest request,HttpServletResponse response) throws ServletException, IOException{
		//Invoking doPost.
		doPost(request,response);
	}
	
	@SuppressWarnings("unchecked")
	protected void doPost(HttpServletRequest request,HttpServletResponse response) throws ServletException, IOException{
		String strJSONResult="";
		response.setContentType("application/json");
		response.setCharacterEncoding("UTF-8");
		//PrintWriter object.
		PrintWriter out=response.getWriter();
		//Initiate logger object.
		Logger logger=new Logger();
		//If content type is not JSON, return response code "406: Not Acceptable"
		try{
			String strContentType=request.getContentType();
			// Only the prefix is compared, so "application/json; charset=UTF-8" passes and a null
			// header gets 406.
			if(strContentType==null || !strContentType.startsWith("application/json")){
				response.sendError(HttpServletResponse.SC_NOT_ACCEPTABLE, "JETL - Invalid Content Type - 406 - Not Acceptable");
				out.print("{\"message\": \"JETL - Invalid Content Type - 406 - Not Acceptable\"}");
				out.flush();
				out.close();
				return;
			}
		}catch(Exception ex){
			// If reading the header throws, the error is logged through Logger and the request
			// goes on.
			logger.info("Error - "+ex.toString());
		}
		//If content type is JSON, continue processing.
		try{
			HttpSession session=request.getSession();
			// getSession creates a session when there is none, so a caller with no session has no
			// login and gets Access Denied.
			if(session.getAttribute("login")!=null && !session.getAttribute("login").equals("") && session.getAttribute("profile")!=null && !session.getAttribute("profile").equals("")){
				JSONParser jsonParser=new JSONParser();
				// Keys keep request order through LinkedHashMap; arrays fall back to the parser's
				// default list.
				ContainerFactory orderedKeyFactory=new ContainerFactory(){
					public List creatArrayContainer(){
						return null;
					}
					public Map createObjectContainer(){
						return new LinkedHashMap();
					}
				};
				//Convert user input into BufferedReader Object.
				BufferedReader br=new BufferedReader(new InputStreamReader(request.getInputStream(),strEncoding));
				//Convert to JSON Object.
				Object jsonObj=jsonParser.parse(br,orderedKeyFactory);
				//Convert Object to LinkedHashMap
				LinkedHashMap mapJsonObj=(LinkedHashMap)jsonObj;
				//Initiate connection to application database.
				HashMap<String,String> mapConnection=JiangUtils.loadServletParameter(getServletContext(), logger);
				//Initiate UserDAO.
				UserDAO userDAO=new UserDAO(mapConnection,session.getAttribute("login").toString());
				//Retrieving modification history.
				strJSONResult=userDAO.getModificationHistoryJSON(mapJsonObj);
			}else {
				// Plain-text denial, and the status is not changed.
				strJSONResult="Access Denied";
			}
		}catch(Exception ex){
			// Errors on this path go to standard output, while header errors above go to Logger.
			System.out.println("Error - "+ex.toString());
			// A body whose top level is an array or scalar fails the LinkedHashMap cast and gets
			// this 500 along with DAO failures.
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			strJSONResult="{\"message\": \"JETL - Internal Server Error - 500\"}";
		}
		out.print(strJSONResult);
		out.flush();
		out.close();
	}
}
