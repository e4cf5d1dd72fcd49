/*
 * A servlet filter mapped to every request. It tries to sign a session in from a Bearer token,
 * records each non-static request through NavDAO, and refuses with 403 when that record or its
 * limit check fails. It may then redirect to a configured host, and it sets the
 * Content-Security-Policy headers, a per-request nonce attribute and no-cache headers before
 * passing the request down the chain. init must run first, because it creates the random generator
 * and the joined policy string that every request reads. A lock object makes the record-and-check
 * step run for one request at a time in this filter.
 */
package com.alnora.etl.servlet;

import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.Logger;
import com.alnora.etl.dao.NavDAO;
import com.alnora.etl.dao.User;
import com.alnora.etl.dao.UserDAO;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.annotation.WebFilter;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpUtils;

import org.apache.commons.codec.binary.Hex;

@WebFilter("/*")
public class CSPPoliciesApplier implements Filter {
	
	// parameter
	public static final boolean APP_USE_WEBFONTS = true; // use or not web fonts
	public static final boolean APP_USE_AUDIOS_OR_VIDEOS = false; // use audios / videos
	public static final boolean INCLUDE_MOZILLA_CSP_DIRECTIVES = false; // include mozilla CSP policies
	
	/**
	 * Set in init and read by doFilter and insertNavDetail to reach the servlet context, so both
	 * need init to have run.
	 */
	private FilterConfig filterConfig = null;
	/**
	 * Default user name for navigation records when the session holds no login.
	 */
	String strUserName = "JETL";
	
	/**
	 * Header names that each receive the same policy value: the standard name and two prefixed
	 * legacy names.
	 */
	private List<String> cspHeaders = new ArrayList<String>();
	
	/**
	 * Built once in init and only read afterwards; each request works on its own copy.
	 */
	private String policies = null;
	
	/**
	 * Source of the random number that is hashed into the per-request nonce.
	 */
	private SecureRandom prng = null;
	
	Logger logger = new Logger();
	/**
	 * Held while a request is saved and its limit is checked, so these steps from concurrent
	 * requests do not interleave within this filter instance.
	 */
	private Object lockRequest = new Object();

	    
    /**
     * @see Filter#init(FilterConfig)
     */
    
    public void init(FilterConfig fConfig) throws ServletException {
        this.filterConfig = fConfig;
        
        try {
            // If the "SHA1PRNG" algorithm is not available, init fails with a ServletException and
            // the filter is not put in service.
            prng = SecureRandom.getInstance("SHA1PRNG");
        } catch (NoSuchAlgorithmException e) {
            throw new ServletException(e);
        }
       
        cspHeaders.add("Content-Security-Policy");
        cspHeaders.add("X-Content-Security-Policy");
        cspHeaders.add("X-WebKit-CSP");
        
        List<String> cspPolicies = new ArrayList<String>();     

        // The quotes are part of the CSP keyword 'self'.
        String originLocationRef = "'self'"; // set the allow (location) source
		
		cspPolicies.add("default-src " + originLocationRef + " ");
		cspPolicies.add("script-src " + originLocationRef + " 'unsafe-inline' https: 'nonce-jetl-scripts' 'strict-dynamic'");
		cspPolicies.add("object-src " + originLocationRef);
		cspPolicies.add("style-src " + originLocationRef + " 'unsafe-inline' https:*");
		cspPolicies.add("img-src * data: blob: 'unsafe-inline'");
		cspPolicies.add("form-action " + originLocationRef);
		cspPolicies.add("font-src " + originLocationRef);
		// Directive values must not contain commas, because the merge below turns every comma of
		// List.toString into a semicolon; for example "[a, b]" becomes "a; b".
		cspPolicies.add("connect-src " + originLocationRef);
		
		// merge the policies
		this.policies = cspPolicies.toString().replaceAll("(\\[|\\])", "").replaceAll(",", ";").trim();
    }

	
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain fchain) throws IOException, ServletException {
    	
    	HttpServletRequest httpRequest = (HttpServletRequest) request;
    	HttpServletResponse httpResponse = ((HttpServletResponse) response);
    	// getSession() creates a session when none exists, so static requests also get one.
    	HttpSession session = httpRequest.getSession();
    	
    	// Get the current request URL
    	String strCurrentURL = HttpUtils.getRequestURL(httpRequest).toString();
    	// Stays the default name unless an existing session already carries a login; a login made
    	// further down in this request does not change it.
    	String strNavUserName = strUserName;
    	    	    	
    	// Validate an already existing session before filtering potential dangerous content
    	if (session.getAttribute("login") != null && !session.getAttribute("login").equals("")
    			&& session.getAttribute("profile") != null && !session.getAttribute("profile").equals("")) {  
			// Keep the user name for navigation tracking
			strNavUserName = session.getAttribute("login").toString();

		} else {
			// Force login and store some session attributes
			if (httpRequest != null && 
					httpRequest.getHeader("Authorization") != null && !httpRequest.getHeader("Authorization").equals("")) {
				
				// Get the access token from the Authorization header
				String authorizationHeaderValue = httpRequest.getHeader("Authorization");				
				// An empty token means no Bearer scheme was found, and the login step is skipped.
				String strAccessToken = "";
				if (authorizationHeaderValue != null && authorizationHeaderValue.startsWith("Bearer ")) {
					// Strips the 7-character "Bearer " prefix, so "Bearer abc" gives "abc"; the
					// scheme match is case-sensitive.
					strAccessToken = authorizationHeaderValue.substring(7, authorizationHeaderValue.length());
				}
				
				if (strAccessToken != null && !strAccessToken.equals("")) {					
					try {
						// Login input for UserDAO: the client IP and the token under fixed keys.
						LinkedHashMap mapJsonObj = new LinkedHashMap();
						mapJsonObj.put("client_ip_address", request.getRemoteAddr());
						mapJsonObj.put("jetl_access_token", strAccessToken);
						HashMap<String, String> mapConnection = JiangUtils.loadServletParameter(httpRequest.getServletContext(), logger);
						UserDAO userDAO = new UserDAO(mapConnection);
						User user = userDAO.login(mapJsonObj);
						
						// A positive user ID marks a successful login; otherwise the session is
						// left unchanged and the request goes on without a login.
						if (user.getUserID() > 0) {
							session.setAttribute("login", user.getLogin());
							session.setAttribute("userID", user.getUserID());
							session.setAttribute("profile", user.getProfile());
							session.setAttribute("profileID", user.getProfileID());
							session.setAttribute("profileName", user.getProfileName());
							session.setAttribute("fullName", user.getFullName());
						}
					} catch (Exception ex) {
						// A failed login, including a null user, is only logged, and filtering
						// continues as if no token had been sent.
						logger.error("Error - " + ex.toString());
					}
				}
				
			}
		}
    	
    	try {       
            boolean ok = false;
            synchronized (lockRequest)  {
            	String strRequestIP = httpRequest.getRemoteAddr();
            	// getRequestURL leaves out the query string, so "app.js?v=2" still counts as
            	// static, and the lower-casing makes ".PNG" match too.
            	if (strCurrentURL.toLowerCase().endsWith(".css") || strCurrentURL.toLowerCase().endsWith(".js") || strCurrentURL.toLowerCase().endsWith(".woff2") 
    					|| strCurrentURL.toLowerCase().endsWith(".png") || strCurrentURL.toLowerCase().endsWith(".jpg") || strCurrentURL.toLowerCase().endsWith(".gif")  
    					|| strCurrentURL.toLowerCase().endsWith(".ico") || strCurrentURL.toLowerCase().endsWith(".map")) {
            		// Static resources are not tracked
            		ok = true;         		
            	} else {
            		// Insert URL request in Nav table and check the connection limit
            		ok = insertNavDetail(strRequestIP, strCurrentURL, strNavUserName);
            	}
            	
            }
            // Returns 403 when insertNavDetail reported that the save failed or that the limit
            // check did not pass.
            if(!ok) {
            	httpResponse.sendError(HttpServletResponse.SC_FORBIDDEN, "JETL - Too many connections");
            	return;
            }      
            
            // A local copy, so the host replacements below never change the shared policy string.
            String strPolicies = policies;
            HashMap<String, String> mapConnection = JiangUtils.loadServletParameter(filterConfig.getServletContext(), logger);
    		if (mapConnection.containsKey("server-web-login-url") 
    				&& mapConnection.get("server-web-login-url") != null && !mapConnection.get("server-web-login-url").equals("") ) { 
    			// Validate current URL and force access via DNS instead of IP
    			String strDNSTmp = mapConnection.get("server-web-login-url").replace("https://", "").replace("/login", "");
    			if (!strDNSTmp.toLowerCase().startsWith("localhost") && !strCurrentURL.startsWith("https://" + strDNSTmp)) {
    				httpResponse.sendRedirect("https://" + strDNSTmp);
                    return;
    			} else {
    				// Get the host (and port) from the current URL
    				strCurrentURL = strCurrentURL.substring(strCurrentURL.indexOf("://") + 3, strCurrentURL.indexOf("/", strCurrentURL.indexOf("://") + 3));
    				strPolicies = strPolicies.replace("'unsafe-inline' localhost:*", "'unsafe-inline' " + strCurrentURL + ":*");
    				// we must enable access for inline script, etc. from DNS and from IP
    				strDNSTmp = strDNSTmp.indexOf(":") > -1 ? strDNSTmp.substring(0, strDNSTmp.indexOf(":")) : strDNSTmp;
    				// By this point the port has been cut from the configured host, so
    				// "host.test:8443" becomes "host.test".
    				strPolicies = strPolicies.replace("'unsafe-inline' localhost:*", "'unsafe-inline' " + strDNSTmp + ":*");
    			}
    		}
            
            boolean isFrame = true;
            
            // get the stringbuilder
            StringBuilder policiesBuffer = new StringBuilder(strPolicies);
            
            if (isFrame) {
            	// frame-src lets this page embed frames from any origin, and frame-ancestors
            	// 'self' limits embedding of this page to its own origin.
            	policiesBuffer.append(";").append("frame-src *;");
            	policiesBuffer.append(";").append("frame-ancestors 'self'");
            }

            // add script-nonce
            String randomNum = new Integer(prng.nextInt()).toString();
            // The nonce is a random int written in decimal, hashed with SHA-1 and hex-encoded,
            // which gives 40 characters per request.
            MessageDigest sha;
			try {
				sha = MessageDigest.getInstance("SHA-1");
			} catch (NoSuchAlgorithmException e) {
				 throw new ServletException(e);
			}     
            byte[] digest = sha.digest(randomNum.getBytes());
            String scriptNonce = Hex.encodeHexString(digest);
           
            // place the script nonce in the request
            httpRequest.setAttribute("CSP_SCRIPT_NONCE", scriptNonce);
            
            // add header
            for (String header : cspHeaders) {
            	// setHeader replaces any earlier value, so each name carries exactly one policy.
            	httpResponse.setHeader(header,  policiesBuffer.toString());
            }    
            // setHeader clears any earlier Cache-Control value before addHeader appends a second
            // one.
            httpResponse.setHeader("Cache-Control", "no-store, no-cache, must-revalidate"); /** HTTP 1.1.*/
    		httpResponse.addHeader("Cache-Control", "post-check=0, pre-check=0");    		
    		httpResponse.setHeader("Pragma", "no-cache"); /** HTTP 1.0.*/

            // The chain runs inside the try, so exceptions from later filters or servlets are
            // logged here and then thrown on.
            fchain.doFilter(request, response);
            
        } catch (Exception ex) {
        	// Every failure, including one from later filters or the servlet, is logged and
        	// printed before it is thrown on.
        	logger.error("Error - " + ex.toString());
            ex.printStackTrace();
            // IOException and ServletException keep their type; any other exception is wrapped in
            // a ServletException.
            if (ex instanceof IOException) throw (IOException) ex;
            if (ex instanceof ServletException) throw (ServletException) ex;
            throw new ServletException(ex);
        }
    }


	/**
	 * There are no resources to release.
	 */
	public void destroy() {}
	
	/**
	 * A public entry point that records a request under the default user name.
	 */
	@SuppressWarnings("unchecked")
	public boolean insertNavDetail(String strRequestIP, String strURLRequested) {
		return insertNavDetail(strRequestIP, strURLRequested, strUserName);
	}
	
	@SuppressWarnings("unchecked")
	private boolean insertNavDetail(String strRequestIP, String strURLRequested, String strNavUserName) {
		boolean blnOk = false;
		LinkedHashMap<String, String> mapJsonObj = new LinkedHashMap<String, String>();
		mapJsonObj.put("IP_ADDRESS", strRequestIP);
		mapJsonObj.put("URL_REQUESTED", strURLRequested);
		// The DAO is built on each call with connection settings loaded fresh from the servlet
		// context.
		NavDAO navDAO = new NavDAO(JiangUtils.loadServletParameter(filterConfig.getServletContext(), logger), strNavUserName);
		String strResult = navDAO.save(mapJsonObj);
		// save reports failure by returning text that contains "Error - "; in that case the limit
		// check is skipped and the result is false.
		if (strResult.indexOf("Error - ") > -1) {       				
			blnOk = false;
		} else {
			// Once the save has succeeded, the DAO's limit check alone decides whether the request
			// may go on.
			blnOk = navDAO.checkLimitConnection(mapJsonObj);
		}
		return blnOk;
	}
}
