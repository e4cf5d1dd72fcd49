/*
 * Generates an access token for a user record when the session profile holds the SAVE_LOGIN
 * permission. GET and POST share one handler that checks the JSON content type, then login and
 * profile, then the permission. The body is parsed into an ordered map, stamped with modifiedBy,
 * and passed to UserDAO.generateAccessToken. The returned User is serialized with Gson. Denials
 * and errors are reported in the User's message field, not through a status code.
 */
package com.alnora.etl.servlet;

import com.google.gson.Gson;
import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.Logger;
import com.alnora.etl.dao.Profile;
import com.alnora.etl.dao.User;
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
 * This servlet is used to generate an access token for a user.
 *
 */
@WebServlet(
name = "UserGenerateAccessToken",
urlPatterns = {"/servlet/userGenerateAccessToken"}
)
public class UserGenerateAccessToken extends HttpServlet{
	private static final long serialVersionUID = -271330871297525883L;
	// Charset for decoding the request body; it is only read here.
	String strEncoding = "UTF-8"; //Default encoding UTF-8
	
	// GET runs the token path too, so it needs the same JSON content type, body and permission.
	protected void doGet(HttpServletRequest request,HttpServletResponse response) throws ServletException, IOException{
		//Invoking doPost method
		doPost(request,response);
	}
	
	@SuppressWarnings("unchecked")
	protected void doPost(HttpServletRequest request,HttpServletResponse response) throws ServletException, IOException{
		String strJSONResult="";
		// Created up front so the catch block always has a User to put the error text on, even if
		// the failure comes before the DAO returns.
		User user=new User();
		response.setContentType("application/json");
		response.setCharacterEncoding("UTF-8");
		//PrintWriter object.
		PrintWriter out=response.getWriter();
		//Initiate logger object
		Logger logger=new Logger();
		//If content type is not JSON, return response code "406: Not Acceptable"
		try{
			String strContentType=request.getContentType();
			// Only the prefix is compared, so a charset parameter after "application/json" is
			// accepted.
			if(strContentType==null || !strContentType.startsWith("application/json")){
				response.sendError(HttpServletResponse.SC_NOT_ACCEPTABLE, "JETL - Invalid Content Type - 406 - Not Acceptable");
				out.print("{\"message\": \"JETL - Invalid Content Type - 406 - Not Acceptable\"}");
				out.flush();
				out.close();
				return;
			}
		}catch(Exception ex){
			// A failure while reading the header is logged, and processing goes on to the session
			// checks.
			logger.info("Error - "+ex.toString());
		}
		//If content type is JSON, continue processing.
		try{
			HttpSession session=request.getSession();
			// The permission needed here is SAVE_LOGIN; a non-Profile attribute throws in the cast
			// and its text ends up in the User message.
			if(session.getAttribute("login")!=null && !session.getAttribute("login").equals("") && session.getAttribute("profile")!=null && !session.getAttribute("profile").equals("") && ((Profile)session.getAttribute("profile")).getProfilePermission().stream().anyMatch(t -> "SAVE_LOGIN".equals(t.getPermissionShdesc()))){
				JSONParser jsonParser=new JSONParser();
				// LinkedHashMap keeps key order from the request; the null array container makes
				// the parser use its default list.
				ContainerFactory orderedKeyFactory=new ContainerFactory(){
					public List creatArrayContainer(){
						return null;
					}
					public Map createObjectContainer(){
						return new LinkedHashMap();
					}
				};
				//Convert user input into BufferedReader Object
				BufferedReader br=new BufferedReader(new InputStreamReader(request.getInputStream(),strEncoding));
				//Convert to JSON Object
				Object jsonObj=jsonParser.parse(br,orderedKeyFactory);
				//Convert Object to LinkedHashMap
				LinkedHashMap mapJsonObj=(LinkedHashMap)jsonObj;
				//Initiate connection to application database
				HashMap<String,String> mapConnection=JiangUtils.loadServletParameter(getServletContext(), logger);
				// put overwrites any modifiedBy the client sent, so the session login is the one
				// recorded.
				mapJsonObj.put("modifiedBy", session.getAttribute("login"));
				//Initiate UserDAO
				UserDAO userDAO=new UserDAO(mapConnection,session.getAttribute("login").toString());
				//Generating access token for user object
				user=userDAO.generateAccessToken(mapJsonObj);
			}else {
				// A fresh User carries the denial, and it is serialized like a normal result.
				user=new User();
				user.setMessage("Access Denied");
			}
		}catch(Exception ex){
			// The exception's toString becomes the message, and the status stays unchanged. A body
			// that is not a JSON object ends here through the failed cast.
			user.setMessage(ex.toString());
			System.out.println("Error - "+ex.toString());
		}
		// Success, denial and error all reach this line, so each is answered with a serialized
		// User.
		strJSONResult=new Gson().toJson(user);
		out.print(strJSONResult);
		out.flush();
		out.close();
	}
}
