/*
 * Saves a mail template sent as a JSON object in the request body and replies with the resulting
 * template serialized by Gson. The request passes three checks in order: the Content-Type must
 * start with application/json, the session must hold a non-empty login and profile, and that
 * profile must carry the SAVE_MAIL_TEMPLATE permission. Only then is the body parsed into an
 * insertion-ordered map, stamped with the login as modifiedBy and handed to the mail template DAO.
 * Denials and errors come back in the same template shape, with their message field set.
 */
package com.alnora.etl.servlet;

import com.google.gson.Gson;
import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.Logger;
import com.alnora.etl.dao.MailTemplate;
import com.alnora.etl.dao.MailTemplateDAO;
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

@WebServlet(name = "MailTemplateSave", urlPatterns = { "/servlet/mailTemplateSave" })
public class MailTemplateSave extends HttpServlet {

	private static final long serialVersionUID = -271330871297525883L;

	String strEncoding = "UTF-8";

	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doPost(request, response);
	}

	protected void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {

		String strJSONResult = "";
		// Starts as an empty template so the catch block always has an object to put a message on.
		// If the DAO save throws, the reply is this empty template carrying only the exception
		// text.
		MailTemplate mailTemplate = new MailTemplate();

		// prepare the response
		response.setContentType("application/json");
		// This must run before getWriter is called, or the writer would not encode the reply as
		// UTF-8.
		response.setCharacterEncoding("UTF-8");
		PrintWriter out = response.getWriter();
		Logger logger = new Logger();

		// Verifies the contentType
		try {
			// The test uses startsWith, so application/json; charset=UTF-8 passes, while
			// Application/JSON is rejected because the match is case-sensitive.
			String strContentType = request.getContentType();
			// A request with no Content-Type gets null here and is rejected like any other
			// non-JSON content type.
			if (strContentType == null || strContentType.startsWith("application/json") == false) {
				response.sendError(HttpServletResponse.SC_NOT_ACCEPTABLE,
						"JETL - Invalid Content Type - 406 - Not Acceptable");
				out.print("{\"message\": \"JETL - Invalid Content Type - 406 - Not Acceptable\"}");
				out.flush();
				out.close();
				return;
			}
		} catch (Exception ex) {
			logger.info("Error - " + ex.toString());
		}

		// The || tests stop at the first true one, so the Profile cast and the permission scan
		// only run once login and profile are present and non-empty. A profile attribute of
		// another type makes the cast throw and ends in the catch below.
		try {
			/* Verifies the session/login */
			HttpSession session = request.getSession();

			/* Verifies the permission */
			if (session.getAttribute("login") == null || session.getAttribute("login").equals("")
					|| session.getAttribute("profile") == null || session.getAttribute("profile").equals("")
					|| ((Profile) session.getAttribute("profile")).getProfilePermission()
							.stream().anyMatch(permission -> "SAVE_MAIL_TEMPLATE".equals(permission.getPermissionShdesc())) == false) {
				// A denied request keeps the default status and gets a template whose only set
				// field is this message.
				mailTemplate = new MailTemplate();
				mailTemplate.setMessage("Access Denied");
			} else {
				JSONParser jsonParser = new JSONParser();

				// when recovers json object in linkedHashMap needs to preserve the order of
				// detail objects
				ContainerFactory orderedKeyFactory = new ContainerFactory() {
					public List creatArrayContainer() {
						return null;
					}

					public Map createObjectContainer() {
						return new LinkedHashMap();
					}
				};

				// Recovers Json from request
				BufferedReader br = new BufferedReader(
						new InputStreamReader(request.getInputStream(), strEncoding));
				Object jsonObj = jsonParser.parse(br, orderedKeyFactory);

				LinkedHashMap mapJsonObj = (LinkedHashMap) jsonObj;

				HashMap<String, String> mapConnection = JiangUtils.loadServletParameter(getServletContext(), logger);

				// Replaces any modifiedBy the client sent, so the DAO receives the session login
				// there.
				mapJsonObj.put("modifiedBy", session.getAttribute("login"));
				
				MailTemplateDAO mailTemplateDAO = new MailTemplateDAO(mapConnection,
						session.getAttribute("login").toString());
				mailTemplate = mailTemplateDAO.save(mapJsonObj);

			}

		} catch (Exception ex) {
			// The status is left unchanged, so the failure shows only in the message field of the
			// JSON reply.
			mailTemplate.setMessage(ex.toString());
			System.out.println("Error - " + ex.toString());
		}

		strJSONResult = new Gson().toJson(mailTemplate);

		// return response
		out.print(strJSONResult);
		out.flush();
		out.close();
	}

}
