package com.alnora.etl.servlet;

import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.Logger;
import com.alnora.etl.dao.DataModelGlossaryTermDAO;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Servlet implementation class DataModelGlossaryTermGetAll
 */
/**
 * This Servlet is used to:
 * 		All Data Model Glossary Taxonomics
 */
@WebServlet(name="DataModelGlossaryTermGetAll", urlPatterns="/servlet/dataModelGlossaryTermGetAll")
public class DataModelGlossaryTermGetAll extends HttpServlet {
	private static final long serialVersionUID = -271330871297525883L;
	String strEncoding="UTF-8";
    /**
     * Default constructor. 
     */
    public DataModelGlossaryTermGetAll() {
    	super();
    }

	/**
	 * @see HttpServlet#doGet(HttpServletRequest request, HttpServletResponse response)
	 */
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// GET is routed here unchanged, so it must carry a JSON content type too.
		doPost(request, response);
	}

	/**
	 * @see HttpServlet#doPost(HttpServletRequest request, HttpServletResponse response)
	 */
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		response.setContentType("application/json");		// start response output
		response.setCharacterEncoding("UTF-8");
        PrintWriter out = response.getWriter();
		Logger logger = new Logger();
		try {
			String strContentType = request.getContentType();
		    // The content type is enforced even though no body is read. A missing header is
		    // rejected the same way as a wrong one.
		    if (strContentType == null || !strContentType.startsWith("application/json")) {		
                response.sendError(HttpServletResponse.SC_NOT_ACCEPTABLE, "JETL - Invalid Content Type - 406 - Not Acceptable");
                out.print("{\"message\": \"JETL - Invalid Content Type - 406 - Not Acceptable\"}");
                out.flush(); out.close();
                return;
			}
		} catch (Exception ex) { logger.info("Error - " + ex.toString());	}
		// Replaced by an error message with a 500 status if anything below throws.
		String strJSONResult ="";
		try {
			HttpSession session = request.getSession();
			// Any session with a login and a profile may read; no specific permission is checked.
			if (session.getAttribute("login") != null && !session.getAttribute("login").equals("") &&
					session.getAttribute("profile") != null && !session.getAttribute("profile").equals("")) {
				HashMap<String, String> mapConnection = JiangUtils.loadServletParameter(getServletContext(), logger);
				DataModelGlossaryTermDAO dataModelGlossaryTermDAO = new DataModelGlossaryTermDAO(mapConnection, session.getAttribute("login").toString());
				strJSONResult = dataModelGlossaryTermDAO.getAllJSON();
			} else {
				// This is bare text, not JSON.
				strJSONResult = "Access Denied";
			}
		} catch (Exception ex) {
			System.out.println("Error - " + ex.toString());
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			strJSONResult = "{\"message\": \"JETL - Internal Server Error - 500\"}";
		}		
		out.print(strJSONResult);
        out.flush(); out.close();
	}
}
