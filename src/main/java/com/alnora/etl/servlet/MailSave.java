/*
 * Saves a mail record from a JSON body through MailDAO.save and, unless the content type is
 * rejected, answers with the Mail object serialized by Gson. The session must hold non-empty login
 * and profile attributes, and the profile must carry a permission whose short description is
 * SAVE_MAIL. The body is parsed into insertion-ordered maps and stamped with the session login as
 * modifiedBy. It then goes to a DAO built from servlet context parameters and that login. Denials
 * and errors are reported in the Mail message field, not through the HTTP status.
 */
package com.alnora.etl.servlet;

import com.google.gson.Gson;
import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.Logger;
import com.alnora.etl.dao.Mail;
import com.alnora.etl.dao.MailDAO;
import com.alnora.etl.dao.Profile;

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

@WebServlet(name = "MailSave", urlPatterns = { "/servlet/mailSave" })
public class MailSave extends HttpServlet {
	private static final long serialVersionUID = -271330871297525883L;
	// Charset used to decode the request body.
	String strEncoding = "UTF-8";
	
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// GET runs the full save path, so a GET with a JSON body saves just like a POST.
		doPost(request,response);
	}
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		String strJSONResult = "";
		// Created up front so the catch block and the final Gson call have an object even when the
		// session check throws.
		Mail mail = new Mail();
		response.setContentType("application/json");
		response.setCharacterEncoding("UTF-8");
		PrintWriter out = response.getWriter();
		Logger logger = new Logger();
		try {
			String strContentType = request.getContentType();
			// A prefix test, so a header carrying a charset parameter passes; a null header is
			// refused.
			if (strContentType == null || !strContentType.startsWith("application/json")) {
	    		response.sendError(HttpServletResponse.SC_NOT_ACCEPTABLE, "JETL - Invalid Content Type - 406 - Not Acceptable");
	    		out.print("{\"message\": \"JETL - Invalid Content Type - 406 - Not Acceptable\"}");
				out.flush();
				out.close();
				return;
			}
		} catch(Exception ex) {
			// Only logged; processing then continues to the session check.
			logger.info("Error - " + ex.toString());
		}
		try{
			HttpSession session = request.getSession();
			// The conditions short-circuit left to right, so the Profile cast and permission scan
			// run only once the profile is non-null and not an empty string. anyMatch is false on
			// an empty permission list, which denies. A profile attribute of another type throws
			// ClassCastException into the catch below.
			if (session.getAttribute("login")==null || session.getAttribute("login").equals("") ||
				session.getAttribute("profile")==null || session.getAttribute("profile").equals("") ||
				!((Profile) session.getAttribute("profile")).getProfilePermission().stream().anyMatch(o -> "SAVE_MAIL".equals(o.getPermissionShdesc()))) {
				mail = new Mail();
				mail.setMessage("Access Denied");
			}
			else {
				JSONParser jsonParser = new JSONParser();
				// keeps JSON object keys in input order
				ContainerFactory orderedKeyFactory = new ContainerFactory()
				{
			        public List creatArrayContainer() {
			        	// Null makes json-simple build its own JSONArray for arrays.
			        	return null;
			        }
			        public Map createObjectContainer() {
			        	return new LinkedHashMap();
			        }	   
				};
				BufferedReader br = new BufferedReader(new InputStreamReader(request.getInputStream(), strEncoding));
				Object jsonObj = jsonParser.parse(br, orderedKeyFactory); 
				// A non-object body fails this cast and ends in the catch, giving a Mail whose
				// message is the ClassCastException text.
				LinkedHashMap mapJsonObj = (LinkedHashMap)jsonObj;
				HashMap<String, String> mapConnection = JiangUtils.loadServletParameter(getServletContext(),logger);
				// Put after parsing, so any modifiedBy sent by the client is replaced by the
				// session login.
				mapJsonObj.put("modifiedBy", session.getAttribute("login"));
				MailDAO mailDAO = new MailDAO(mapConnection,session.getAttribute("login").toString());
				mail = mailDAO.save(mapJsonObj);
				
			}
		} catch(Exception ex){
			// If save throws, mail keeps the object from before the call, so the reply carries the
			// exception text with the status left at its default.
			mail.setMessage(ex.toString());
			System.out.println("Error - " + ex.toString());
		}
		strJSONResult = new Gson().toJson(mail);
		out.print(strJSONResult);
		out.flush();
		out.close();   
	}
}
