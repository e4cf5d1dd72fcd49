/*
 * Creates or updates an encrypt-key-file record for a session whose profile holds the
 * SAVE_PUBLIC_PRIVATE_MANAGER permission. The JSON body is parsed into an ordered map, stamped
 * with the session login as modifiedBy, and passed to EncryptKeyFileDAO.save. Unlike the other
 * endpoints here, every outcome past the content-type gate is the Gson serialization of an
 * EncryptKeyFile: the saved one, a denial, or one carrying an exception message.
 */
package com.alnora.etl.servlet;

import com.google.gson.Gson;
import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.Logger;
import com.alnora.etl.dao.EncryptKeyFile;
import com.alnora.etl.dao.EncryptKeyFileDAO;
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

@WebServlet(name = "EncryptKeyFileSave", urlPatterns = { "/servlet/encryptKeyFileSave" })
public class EncryptKeyFileSave extends HttpServlet {
	private static final long serialVersionUID = -271330871297525883L;
	String strEncoding = "UTF-8";

	/**
	 * @see HttpServlet#doGet(HttpServletRequest request, HttpServletResponse
	 *      response)
	 */
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// GET goes through doPost, so it must meet the same type, permission and body
		// requirements.
		doPost(request, response);
	}

	/**
	 * @see HttpServlet#doPost(HttpServletRequest request, HttpServletResponse
	 *      response)
	 */
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

		String strJSONResult = "";
		// It is created up front so that the catch block always has an object to put a message on,
		// even if the failure comes before the DAO returns.
		EncryptKeyFile encryptKeyFile = new EncryptKeyFile();

		response.setContentType("application/json");
		response.setCharacterEncoding("UTF-8");
		PrintWriter out = response.getWriter();

		Logger logger = new Logger();
		try {
			String strContentType = request.getContentType();
			// A prefix test, so a charset suffix is allowed; a missing or non-JSON type gets the
			// 406 and returns.
			if (strContentType == null || !strContentType.startsWith("application/json")) {
				response.sendError(HttpServletResponse.SC_NOT_ACCEPTABLE, "JETL - Invalid Content Type - 406 - Not Acceptable");
				out.print("{\"message\": \"JETL - Invalid Content Type - 406 - Not Acceptable\"}");
				out.flush();
				out.close();
				return;
			}
		} catch (Exception ex) {
			logger.info("Error - " + ex.toString());
		}

		try {
			HttpSession session = request.getSession();
			// The checks run left to right and stop at the first failure, so the Profile cast and
			// the permission scan happen only when both attributes exist.
			if ((session.getAttribute("login") == null) || (session.getAttribute("login").equals("")) || (session.getAttribute("profile") == null) || (session.getAttribute("profile").equals("")) || (!((Profile) session.getAttribute("profile")).getProfilePermission().stream()
					.anyMatch(o -> "SAVE_PUBLIC_PRIVATE_MANAGER".equals(o.getPermissionShdesc())))) {
				// The denial is reported inside a JSON object, through its message field, rather
				// than as bare text.
				encryptKeyFile = new EncryptKeyFile();
				encryptKeyFile.setMessage("Access Denied");
			} else {
				JSONParser jsonParser = new JSONParser();
				// Keys keep the order of the body in a LinkedHashMap; array values fall back to
				// json-simple's JSONArray.
				ContainerFactory orderedKeyFactory = new ContainerFactory() {
					@Override
					public List creatArrayContainer() {
						return null;
					}

					@Override
					public Map createObjectContainer() {
						return new LinkedHashMap();
					}
				};

				BufferedReader br = new BufferedReader(new InputStreamReader(request.getInputStream(), strEncoding));
				Object jsonObj = jsonParser.parse(br, orderedKeyFactory);
				// A body that is not a JSON object throws ClassCastException and goes to the catch
				// block.
				LinkedHashMap mapJsonObj = (LinkedHashMap) jsonObj;

				HashMap<String, String> mapConnection = JiangUtils.loadServletParameter(getServletContext(), logger);
				// put overwrites any modifiedBy the client supplied, so the session login is what
				// the DAO gets.
				mapJsonObj.put("modifiedBy", session.getAttribute("login"));

				EncryptKeyFileDAO encryptKeyFileDAO = new EncryptKeyFileDAO(mapConnection, session.getAttribute("login").toString());
				encryptKeyFile = encryptKeyFileDAO.save(mapJsonObj);
			}

		} catch (Exception ex) {
			// The exception text becomes the message of the returned JSON; no error status is set,
			// so the status stays at its default.
			encryptKeyFile.setMessage(ex.toString());
			System.out.println("Error - " + ex.toString());
		}
		// This serializes whichever EncryptKeyFile the code reached: the DAO result, the denial
		// object, or the initial one with an error message.
		strJSONResult = new Gson().toJson(encryptKeyFile);
		out.print(strJSONResult);
		out.flush();
		out.close();

	}

}
