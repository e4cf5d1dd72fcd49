/*
 * Reads every company from JETL_R_COMPANY, ordered by SHDESC, and returns the list as a JSON
 * array. The constructor builds a JiangUtils helper from the caller's connection map, and
 * getAllJSON opens a fresh connection through it on each call, maps each row to a Company and
 * serializes the list with Gson. A failure is logged, and the caller gets "[]" or the rows read so
 * far.
 */
package com.alnora.etl.dao;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.Logger;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.LinkedList;

public class CompanyDAO {
	
	HashMap<String, String> mapConnection = null;
	String strUserName = "JETL";
	String strHomeDir = "";
	Logger logger = new Logger();	
	
	String strCommand;
	long startTime;
    long endTime;
    long elapsed;  
	String strMessage = "";
	JiangUtils jUtils;	
	Gson gson = new GsonBuilder()
			  .setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX")
			  .create();

	public CompanyDAO(HashMap<String, String> mapConnection) {
		this.mapConnection = mapConnection;		
		// The map's "homeDir" entry is read here, so a null map throws in the constructor.
		jUtils = new JiangUtils(mapConnection, strUserName, true, mapConnection.get("homeDir"), false);
	}
	
	/**
	 * Takes no filter, so all rows come back; an empty table gives "[]".
	 */
	public String getAllJSON() {
				
		LinkedList<Company> lstCompany = new LinkedList<>();
		
		try {
			
			try (java.sql.Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE)) {
				
				connSQL.setAutoCommit(false);
				Statement stmt = connSQL.createStatement();
				String strSQL = "";
						    		    	
	    		strSQL = "SELECT COMPANY_ID, SHDESC FROM JETL_R_COMPANY ORDER BY SHDESC";
		    	
		    		    	
		    	ResultSet rsConexao = stmt.executeQuery(strSQL);
		    	
		    	while (rsConexao.next()) {
		    		Company company = new Company();
		    		company.setShdesc(rsConexao.getString("SHDESC"));
		    		// getInt yields 0 for a NULL COMPANY_ID.
		    		company.setCompanyID(rsConexao.getInt("COMPANY_ID"));
		    		lstCompany.add(company);
				}
				
				rsConexao.close();
				rsConexao = null;				
				stmt.close();
				stmt = null;				
										
			}			
				    	    	
		} catch (Exception ex) {
			logger.error("Error - " + ex.toString());
		}
		
		String strReturn = gson.toJson(lstCompany);
		return strReturn;
		
	}

}
