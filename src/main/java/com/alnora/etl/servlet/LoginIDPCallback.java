/*
 * Handles the browser's return from an OAuth authorization server. It exchanges the "code" request
 * parameter at the token endpoint for access and refresh tokens, then calls the userinfo endpoint
 * to read the login and the "perfil" profile value. That profile is narrowed to the entries that
 * belong to this server, whose short host name comes from the configured login URL. Tokens,
 * profile and request details go in one map to UserDAO, which either records a failed attempt or
 * logs the user in so the session can be filled. Any failure is carried in the User message and
 * ends at /loginIDPFail; success goes to /loginIDP or /.
 */
package com.alnora.etl.servlet;

import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.Logger;
import com.alnora.etl.common.launcherJETL;
import com.alnora.etl.dao.User;
import com.alnora.etl.dao.UserDAO;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.URI;
import java.util.ArrayList;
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

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;
import org.json.simple.JSONArray;
import org.json.simple.parser.ContainerFactory;
import org.json.simple.parser.JSONParser;

/**
 * Servlet implementation class LoginIDPCallback
 */
@WebServlet(name = "LoginIDPCallback", urlPatterns = { "/servlet/loginIDPCallback" })
public class LoginIDPCallback extends HttpServlet {
	private static final long serialVersionUID = -271330871297525883L;
	
	// Charset used when reading both JSON responses from the authorization server.
	String strEncoding = "UTF-8";

	/**
	 * @see HttpServlet#HttpServlet()
	 */
	public LoginIDPCallback() {
		super();
	}

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// GET requests, such as a browser redirect carrying the code, take the same path as POST.
		doPost(request, response);
	}

	/**
	 * @see HttpServlet#doPost(HttpServletRequest request, HttpServletResponse response)
	 */
	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		Logger logger = new Logger();
		response.setContentType("text/html");
		response.setCharacterEncoding("UTF-8");
		PrintWriter out = response.getWriter();
		// The authorize URL read below is dereferenced outside any try, so the
		// "server-web-access-manager-oauth-login-external-url" setting must be present.
		HashMap<String, String> mapConnection = JiangUtils.loadServletParameter(this.getServletContext(), logger);
		String strLoginURL = mapConnection.get("server-web-login-url");
		String strAccessManagerOauthLoginExternalURL = mapConnection.get("server-web-access-manager-oauth-login-external-url");
		String strAccessManagerOauthClientID = mapConnection.get("server-web-access-manager-oauth-client-id");
		String strAccessManagerOauthClientSecret = mapConnection.get("server-web-access-manager-oauth-client-secret");
		String strAccessManagerRedirectURI = "";
		String[] arrAccessManagerOauthExternalURLParameters = strAccessManagerOauthLoginExternalURL.substring(strAccessManagerOauthLoginExternalURL.indexOf("?") + 1).split("&");
		String strAccessManagerOauthExternalURLParameterTmp = "";
		for(int countAccessManagerOauthExternalURLParameters = 0; countAccessManagerOauthExternalURLParameters < arrAccessManagerOauthExternalURLParameters.length; countAccessManagerOauthExternalURLParameters++){
			strAccessManagerOauthExternalURLParameterTmp = arrAccessManagerOauthExternalURLParameters[countAccessManagerOauthExternalURLParameters].split("=")[0];
			if(strAccessManagerOauthExternalURLParameterTmp.equals("redirect_uri")){
				strAccessManagerRedirectURI = arrAccessManagerOauthExternalURLParameters[countAccessManagerOauthExternalURLParameters].split("=")[1];
				try{
					// Only the path is kept, "/servlet/cb" in the example, and that path is sent
					// as redirect_uri to the token endpoint; if URI parsing fails the full raw
					// value stays and the error is just logged.
					strAccessManagerRedirectURI = new URI(strAccessManagerRedirectURI).getPath();
				}catch(Exception ex){
					logger.error("Error - " + ex.toString());
				}
			}
		}
		// Collects the first error message from any step; a non-empty message later selects
		// saveLoginDetail over login and routes to the failure page.
		User user = new User();
		HttpSession session = request.getSession();
		String strURLRedirectTmp = "";
		String strAccessToken = "";
		String strTokenType = "";
		String strExpiresIn = "";
		String strRefreshToken = "";
		String strLogin = "";
		String strProfile = "";
		String strProfileOrig = "";
		//Exchange the auth code for tokens
		if((request.getParameter("code") != null) && (!request.getParameter("code").toString().equals(""))){
			String strAuthorizationCode = request.getParameter("code");
			strURLRedirectTmp = strAccessManagerOauthLoginExternalURL;
			// Token endpoint is derived from the authorize URL by dropping the query and swapping
			// "oauth/nam/authz" for "oauth/nam/token".
			strURLRedirectTmp = strURLRedirectTmp.substring(0, strAccessManagerOauthLoginExternalURL.indexOf("?"));
			strURLRedirectTmp = strURLRedirectTmp.replace("oauth/nam/authz", "oauth/nam/token");
			HttpPost post = new HttpPost(strURLRedirectTmp);
			List<NameValuePair> urlParameters = new ArrayList<NameValuePair>();
			urlParameters.add(new BasicNameValuePair("redirect_uri", strAccessManagerRedirectURI));
			urlParameters.add(new BasicNameValuePair("client_id", strAccessManagerOauthClientID));
			urlParameters.add(new BasicNameValuePair("client_secret", strAccessManagerOauthClientSecret));
			urlParameters.add(new BasicNameValuePair("grant_type", "authorization_code"));
			urlParameters.add(new BasicNameValuePair("code", strAuthorizationCode));
			// Form-encoded body for the authorization_code grant, carrying client credentials and
			// the code.
			post.setEntity(new UrlEncodedFormEntity(urlParameters));
			try(CloseableHttpClient httpClient = HttpClients.createDefault();
					CloseableHttpResponse httpResponse = httpClient.execute(post);) {
				JSONParser jsonParser = new JSONParser();
				// Objects are built as LinkedHashMap so key order is kept and the cast below
				// holds; returning null for arrays makes json-simple fall back to its own
				// JSONArray.
				ContainerFactory orderedKeyFactory = new ContainerFactory(){
					public List creatArrayContainer(){
						return null;
					}
					public Map createObjectContainer(){
						return new LinkedHashMap<String, Object>();
					}
				};
				BufferedReader br = new BufferedReader(new InputStreamReader((httpResponse.getEntity().getContent()), strEncoding));
				Object jsonObj = jsonParser.parse(br, orderedKeyFactory);
				LinkedHashMap mapJsonObj = (LinkedHashMap) jsonObj;
				// An OAuth error reply is turned into an exception so the catch stores it in the
				// user message; the access token then stays empty and the userinfo call is
				// skipped.
				if(mapJsonObj.containsKey("error")){
					String strError = mapJsonObj.get("error").toString();
					String strErrorDescription = mapJsonObj.get("error_description").toString();
					Exception ex = new Exception("Error [" + strError + "] - " + strErrorDescription);
					throw(ex);
				}
				// Absent fields become empty strings rather than null, so later equals checks and
				// map values never see null here.
				strAccessToken = (mapJsonObj.get("access_token") != null) ? mapJsonObj.get("access_token").toString() : "";
				strTokenType = (mapJsonObj.get("token_type") != null) ? mapJsonObj.get("token_type").toString() : "";
				strExpiresIn = (mapJsonObj.get("expires_in") != null) ? mapJsonObj.get("expires_in").toString() : "";
				strRefreshToken = (mapJsonObj.get("refresh_token") != null) ? mapJsonObj.get("refresh_token").toString() : "";
				//Only the keys are logged, the values hold the tokens
				logger.debug(mapJsonObj.keySet().toString());
			}catch(Exception ex){
				logger.error("Error - " + ex.toString());
				user.setMessage(ex.toString());
			}
			//GET username and profile
			if(strAccessToken != null && (!strAccessToken.equals(""))){
				strURLRedirectTmp = strAccessManagerOauthLoginExternalURL;
				strURLRedirectTmp = strURLRedirectTmp.substring(0, strAccessManagerOauthLoginExternalURL.indexOf("?"));
				// Userinfo endpoint is derived the same way, and the access token is sent as a
				// Bearer header.
				strURLRedirectTmp = strURLRedirectTmp.replace("oauth/nam/authz", "oauth/nam/userinfo");
				post = new HttpPost(strURLRedirectTmp);
				post.setHeader("Content-Type", "application/json");
				post.setHeader("Authorization", "Bearer " + strAccessToken);
				try(CloseableHttpClient httpClient = HttpClients.createDefault();
						CloseableHttpResponse httpResponse = httpClient.execute(post);) {
					JSONParser jsonParser = new JSONParser();
					ContainerFactory orderedKeyFactory = new ContainerFactory(){
						public List creatArrayContainer(){
							return null;
						}
						public Map createObjectContainer(){
							return new LinkedHashMap<String, Object>();
						}
					};
					BufferedReader br = new BufferedReader(new InputStreamReader((httpResponse.getEntity().getContent()), strEncoding));
					Object jsonObj = jsonParser.parse(br, orderedKeyFactory);
					LinkedHashMap mapJsonObj = (LinkedHashMap) jsonObj;
					if(mapJsonObj.containsKey("error")){
						String strError = mapJsonObj.get("error").toString();
						String strErrorDescription = mapJsonObj.get("error_description").toString();
						Exception ex = new Exception("Error [" + strError + "] - " + strErrorDescription);
						throw(ex);
					}
					strLogin = (mapJsonObj.get("login") != null) ? mapJsonObj.get("login").toString() : "";
					strProfile = (mapJsonObj.get("perfil") != null) ? mapJsonObj.get("perfil").toString() : ""; 
					// Raw value before any filtering; it is passed on unchanged as
					// profileNameOrig.
					strProfileOrig = strProfile;
					logger.debug(mapJsonObj.toString());
					logger.debug("Login[" + strLogin + "] - Profile[" + strProfile + "]");
					// A value wrapped in brackets is parsed as a JSON array of strings; any other
					// value is treated as one profile string.
					if(strProfile.startsWith("[") && strProfile.endsWith("]")){
						//In case a array of profiles
						try{
							jsonObj = jsonParser.parse(strProfile, orderedKeyFactory);
							ArrayList<String> arrProfiles = (JSONArray) jsonObj;
							String strProfileTmp = "";
							for(String strKey: arrProfiles){
								String strSubRecursoId = "";
								String strProfileKeyTmp = "";
								if(strKey.indexOf("nrbsfSubRecursoId=") > -1){
									// 19 is the length of ",nrbsfSubRecursoId=", so
									// "jetlprd_Admin,nrbsfSubRecursoId=jetlprd" gives id "jetlprd"
									// and key "jetlprd_Admin".
									strSubRecursoId = strKey.substring(strKey.indexOf(",nrbsfSubRecursoId=") + 19);
									strProfileKeyTmp = strKey.substring(0, strKey.indexOf(",nrbsfSubRecursoId="));
									// Short server name: the text after "://" is cut at the first
									// ":", then "/", then ".", so a host jetlprd.corp on port 8443
									// yields "jetlprd".
									String strURLServer = strLoginURL.substring(strLoginURL.indexOf("://") + 3);
									if(strURLServer.indexOf(":") > -1){
										strURLServer = strURLServer.substring(0, strURLServer.indexOf(":"));
									}
									if(strURLServer.indexOf("/") > -1){
										strURLServer = strURLServer.substring(0, strURLServer.indexOf("/"));
									}
									if(strURLServer.indexOf(".") > -1){
										strURLServer = strURLServer.substring(0, strURLServer.indexOf("."));
									}
									// Keeps the entry when its id equals the short name ignoring
									// case and strips the "id_" prefix, so the example becomes
									// "Admin"; kept names are joined with "||JETL||", e.g.
									// "Admin||JETL||Viewer".
									if(strSubRecursoId.toLowerCase().equals(strURLServer.toLowerCase())){
										strProfileTmp += (((strProfileTmp != null) && (!strProfileTmp.equals(""))) ? "||JETL||" : "")
												+ strProfileKeyTmp.replace(strSubRecursoId + "_", "");
									}
									// On localhost, entries whose id is jetlhml01 are accepted as
									// well.
									if(strSubRecursoId.toLowerCase().equals("jetlhml01") && (strURLServer.equals("localhost"))){
										strProfileTmp += (((strProfileTmp != null) && (!strProfileTmp.equals(""))) ? "||JETL||" : "")
												+ strProfileKeyTmp.replace(strSubRecursoId + "_", "");
									}
								}else{
									// Entries without an id are kept when they contain the short
									// name anywhere, ignoring case, but the prefix removal is
									// case-sensitive, so "JETLPRD_Admin" on host jetlprd stays
									// unchanged.
									strProfileKeyTmp = strKey;									
									String strURLServer = strLoginURL.substring(strLoginURL.indexOf("://") + 3);
									if(strURLServer.indexOf(":") > -1){
										strURLServer = strURLServer.substring(0, strURLServer.indexOf(":"));
									}
									if(strURLServer.indexOf("/") > -1){
										strURLServer = strURLServer.substring(0, strURLServer.indexOf("/"));
									}
									if(strURLServer.indexOf(".") > -1){
										strURLServer = strURLServer.substring(0, strURLServer.indexOf("."));
									}
									if(strProfileKeyTmp.toLowerCase().indexOf(strURLServer.toLowerCase()) > -1){
										strProfileTmp += (((strProfileTmp != null) && (!strProfileTmp.equals(""))) ? "||JETL||" : "")
												+ strProfileKeyTmp.replace(strURLServer + "_", "");
									}
									
									// On localhost, entries mentioning jetlhml01 are kept with
									// either the lower- or upper-case prefix removed.
									if((strURLServer.equals("localhost")) && ((strProfileKeyTmp.toLowerCase()).indexOf("jetlhml01") > -1)){
										strProfileTmp += (((strProfileTmp != null) && (!strProfileTmp.equals(""))) ? "||JETL||" : "")
												+ strProfileKeyTmp.replace("jetlhml01_", "").replace("JETLHML01_", "");
									}
								}
							}
							// When no entry matches, the profile becomes the empty string; if
							// parsing throws, only a log line is written and the raw bracketed
							// text remains.
							strProfile = strProfileTmp;
						} catch(Exception ex){
							logger.error(ex.toString());
						}
					}else{
						// A single profile is never dropped: only the short-name prefix, or on
						// localhost the jetlhml01 prefix, is removed.
						String strURLServer = strLoginURL.substring(strLoginURL.indexOf("://") + 3);
						if(strURLServer.indexOf(":") > -1){
							strURLServer = strURLServer.substring(0, strURLServer.indexOf(":"));
						}
						if(strURLServer.indexOf("/") > -1){
							strURLServer = strURLServer.substring(0, strURLServer.indexOf("/"));
						}
						if(strURLServer.indexOf(".") > -1){
							strURLServer = strURLServer.substring(0, strURLServer.indexOf("."));
						}
						if(strProfile.toLowerCase().indexOf(strURLServer.toLowerCase()) > -1){
							strProfile = strProfile.replace(strURLServer + "_", "");
						}				
						if((strURLServer.equals("localhost")) && (strProfile.toLowerCase().indexOf("jetlhml01") > -1)){
							strProfile = strProfile.replace("jetlhml01_", "").replace("JETLHML01_", "");
						}
					}
				}catch(Exception ex){
					logger.error("Error - " + ex.toString());
					user.setMessage(ex.toString());
				}
			}
		}
		//Validate user Profile and login it
		try{
			// Tokens go into the session only when one was obtained; the logout URL is copied in
			// every case for the Logout servlet to read.
			if(strAccessToken != null && (!strAccessToken.equals(""))){
				session.setAttribute("access_token", strAccessToken);
				session.setAttribute("refresh_token", strRefreshToken);				
			}
			session.setAttribute("server-web-access-manager-oauth-logout-external-url", mapConnection.get("server-web-access-manager-oauth-logout-external-url"));
			// After this call the session has a new id, and that new id is the one recorded as
			// session_id below.
			request.changeSessionId();
			UserDAO userDAO = new UserDAO(mapConnection);
			LinkedHashMap mapJsonObj = new LinkedHashMap<>();
			mapJsonObj.put("login", strLogin);
			mapJsonObj.put("profileName", strProfile);
			mapJsonObj.put("profileNameOrig", strProfileOrig);
			mapJsonObj.put("access_token", strAccessToken);
			mapJsonObj.put("refresh_token", strRefreshToken);
			mapJsonObj.put("token_type", strTokenType);
			mapJsonObj.put("expires_in", strExpiresIn);
			mapJsonObj.put("session_id", session.getId());
			mapJsonObj.put("client_ip_address", request.getRemoteAddr());
			// A pSeq set earlier in the session is forwarded to the DAO, and it also decides the
			// success redirect.
			if((session.getAttribute("pSeq") != null) && (!session.getAttribute("pSeq").toString().equals(""))){
				mapJsonObj.put("pSeq", session.getAttribute("pSeq").toString());
			}
			// With an earlier error only the attempt is recorded; otherwise session attributes are
			// set only for a positive user id with no message from login.
			if((user.getMessage() != null) && (!user.getMessage().equals(""))){
				userDAO.saveLoginDetail(mapJsonObj, user);
			}else{
				user = userDAO.login(mapJsonObj);
				if((user.getUserID() > 0) && ((user.getMessage() == null) || (user.getMessage().equals("")))){
					session.setAttribute("login", user.getLogin());
					session.setAttribute("userID", user.getUserID());
					session.setAttribute("profile", user.getProfile());
					session.setAttribute("profileID", user.getProfileID());
					session.setAttribute("profileName", user.getProfileName());
					session.setAttribute("fullName", user.getFullName());
					session.setAttribute("resourceBundle", launcherJETL.getResourceBundle());
				}
			}
		}catch(Exception ex){
			logger.error("Error - " + ex.toString());
			user.setMessage(ex.toString());
		}
		//On error or missing profile go to the failure page
		if((user.getMessage() != null) && (!user.getMessage().equals(""))){
			session.setAttribute("login-error", user.getMessage());
			response.sendRedirect("/loginIDPFail");
		}else if(user.getProfile() == null){
			session.setAttribute("login-error", user.getMessage());
			response.sendRedirect("/loginIDPFail");
		}else{
			session.setAttribute("login-error", "");
			//With pSeq go to /loginIDP, otherwise go to main page
			if((session.getAttribute("pSeq") != null) && (!session.getAttribute("pSeq").toString().equals(""))){
				response.sendRedirect("/loginIDP");
			}else{
				response.sendRedirect("/");
			}
		}		
		// The body stays empty; the redirects above are the only output.
		out.flush();
		out.close();
	}
}
