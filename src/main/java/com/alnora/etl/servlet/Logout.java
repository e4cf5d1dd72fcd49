/*
 * Ends a logged-in session for a JSON request. It copies the login, user id, full name and
 * external logout URL from the session into a User, clears those attributes and invalidates the
 * session. It then writes that User as JSON, so the caller gets redirectLogout on success or a
 * message on failure.
 */
package com.alnora.etl.servlet;

import com.google.gson.Gson;
import com.alnora.etl.common.Logger;
import com.alnora.etl.dao.User;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Servlet implementation class Logout
 */
@WebServlet(name = "Logout", urlPatterns = { "/servlet/logout" })
public class Logout extends HttpServlet {
	private static final long serialVersionUID = -271330871297525883L;
	
	String strEncoding = "UTF-8";

	/**
	 * @see HttpServlet#HttpServlet()
	 */
	public Logout() {
		super();
	}

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doPost(request, response);
	}

	/**
	 * @see HttpServlet#doPost(HttpServletRequest request, HttpServletResponse response)
	 */
	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		String strJSONResult = "";
		response.setContentType("application/json");
		response.setCharacterEncoding("UTF-8");
		PrintWriter out = response.getWriter();
		Logger logger = new Logger();
		try {
			String strContentType = request.getContentType();
			// A missing or non-JSON content type gets a 406 and a JSON message, and the session is
			// left untouched.
			if(strContentType == null || !strContentType.startsWith("application/json")) {
				response.sendError(HttpServletResponse.SC_NOT_ACCEPTABLE, "JETL - Invalid Content Type - 406 - Not Acceptable");
				out.print("{\"message\": \"JETL - Invalid Content Type - 406 - Not Acceptable\"}");
				out.flush();
				out.close();
				return;
			}
		}catch(Exception ex) {
			logger.info("Error - " + ex.toString());
		}
		User userTmp = new User();
		try{
			HttpSession session = request.getSession();
			// A missing login, userID or fullName attribute throws here; the catch stores the
			// message and skips clearing and invalidation, and the JSON is still returned.
			userTmp.setLogin(session.getAttribute("login").toString());
			userTmp.setUserID(Integer.parseInt(session.getAttribute("userID").toString()));
			userTmp.setFullName(session.getAttribute("fullName").toString());
			// The URL was stored by the IdP callback at login, and it is set only when non-empty.
			if((session.getAttribute("server-web-access-manager-oauth-logout-external-url") != null) && (!session.getAttribute("server-web-access-manager-oauth-logout-external-url").toString().equals(""))){
				userTmp.setRedirectLogout(session.getAttribute("server-web-access-manager-oauth-logout-external-url").toString());
			}
			session.setAttribute("login", null);
			session.setAttribute("userID", null);
			session.setAttribute("fullName", null);
			session.setAttribute("profile", null);
			// Comes after the values are copied, because attributes can no longer be read from an
			// invalidated session.
			session.invalidate();
		}catch(Exception ex){
			System.out.println("Error - " + ex.toString());
			userTmp.setMessage(ex.toString());
		}
		// Gson serializes the User fields, so the caller finds login, userID, fullName and
		// redirectLogout, or the error message.
		strJSONResult = new Gson().toJson(userTmp);
		out.print(strJSONResult);
		out.flush();
		out.close();
	}
}
