/*
 * Accepts a JSON object with a cronExpression field and replies with a JSON array of nine strings:
 * the current time, then the next eight fire times numbered 1 to 8. A request must pass a
 * Content-Type check and a session check on login and profile before its body is read. Any later
 * failure leaves an empty reply.
 */
package com.alnora.etl.servlet;

import com.google.gson.Gson;
import com.alnora.etl.client.desktop.common.CronExpressionEx;
import com.alnora.etl.client.desktop.common.JWizardCronDateFormaUtil;
import com.alnora.etl.common.JiangUtilsV2;
import com.alnora.etl.common.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedList;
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

@WebServlet(name="CronExpressionSimulation", urlPatterns={"/servlet/cronExpressionSimulation"} )
public class CronExpressionSimulation extends HttpServlet {
	private static final long serialVersionUID = -271330871297525883L;
	
	String strEncoding = "UTF-8";
	
	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doPost(request, response);
	}
	
	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		String strJSONResult = "";
		
		response.setContentType("application/json");
		response.setCharacterEncoding("UTF-8");
		PrintWriter out = response.getWriter();
		Logger logger = new Logger();
		
		try	{
			String strContentType = request.getContentType();
	
			// A request without a Content-Type is rejected the same way as a wrong one.
			if (strContentType == null || !strContentType.startsWith("application/json"))	{
				response.sendError(HttpServletResponse.SC_NOT_ACCEPTABLE, "JETL - Invalid Content Type - 406 - Not Acceptable");
				out.print("{\"message\": \"JETL - Invalid Content Type - 406 - Not Acceptable\"}");
				out.flush();
				out.close();
	
				return;
			}
		} catch (Exception ex)	{
			logger.info("Error - " + ex.toString());
		}		
		
		try	{
			HttpSession session = request.getSession();
		
			// getSession creates a session if none exists; without non-empty login and profile
			// attributes the reply is the plain text Access Denied.
			if (session.getAttribute("login") != null && !session.getAttribute("login").equals("") && session.getAttribute("profile") != null && !session.getAttribute("profile").equals(""))	{
			
				JSONParser jsonParser = new JSONParser();
		
				// keeps JSON object keys in their original order
				ContainerFactory orderedKeyFactory = new ContainerFactory()	{
					@SuppressWarnings("rawtypes")
					public List creatArrayContainer() {
						// Returning null lets json-simple fall back to its own array type, so only
						// objects get the ordered LinkedHashMap.
						return null;
					}
		
					@SuppressWarnings("rawtypes")
					public Map createObjectContainer() {
						return new LinkedHashMap<>();
					}
				};
		
				BufferedReader br = null;
				Object jsonObj = null;
				br = new BufferedReader(new InputStreamReader(request.getInputStream(), strEncoding));		
				jsonObj = jsonParser.parse(br, orderedKeyFactory);
				
				// The top-level value must be a JSON object: an array or scalar throws
				// ClassCastException, and a missing cronExpression key throws
				// NullPointerException, both ending in an empty reply.
				LinkedHashMap mapJsonObj =(LinkedHashMap) jsonObj;
				
				String cronStr = mapJsonObj.get("cronExpression").toString();

				CronExpressionEx exp = new CronExpressionEx(cronStr);
				LinkedList<String> lstCronExpressionSimulationResult = new LinkedList<String>();
				
				Date dd = new Date();

				// The first entry is the unnumbered current time, formatted with the pattern from
				// message key 7.8.
				lstCronExpressionSimulationResult.add(JWizardCronDateFormaUtil.format(JiangUtilsV2.messageFormat("7.8"), dd));

				for (int i = 1; i <= 8; i++ ) {
					dd = exp.getNextValidTimeAfter(dd);
					lstCronExpressionSimulationResult.add(i + ": " + JWizardCronDateFormaUtil.format(JiangUtilsV2.messageFormat("7.8"), dd));
					
					// Moves the search start one second past the found time, e.g. a fire time of
					// 10:00:00 makes the next search begin at 10:00:01.
					dd=new Date(dd.getTime() + 1000L);
				}
				
				strJSONResult = new Gson().toJson(lstCronExpressionSimulationResult);
			}
			else {
				strJSONResult = "Access Denied";
			}
		} catch (Exception ex)	{
			// No status is set here, so the reply keeps the default status with an empty body.
			System.out.println("Error - " + ex.toString());
		}

		out.print(strJSONResult);
		out.flush();
		out.close();
	}
}
