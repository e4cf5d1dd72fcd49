/*
 * Reads every row of the JETL_R_DM_OBJECT_TYPE table into DataModelObjectType beans and returns
 * them as a JSON array string. The constructor builds a JiangUtils from the connection map, and
 * getAllJSON uses it to open a new connection on each call, which is closed when the
 * try-with-resources block ends.
 */
package com.alnora.etl.dao;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.Logger;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class DataModelObjectTypeDAO {

	HashMap<String, String> mapConnection=null;
    String strUserName="JETL";
    String strHomeDir="";
    Logger logger=new Logger();
	String strCommand;
    long startTime;
    long endTime;
    long elapsed;
    String strMessage="";
	JiangUtils jUtils;
	/**
	 * Any Date field in the serialized beans is written with this pattern, including milliseconds
	 * and a zone offset.
	 */
	Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX").create();

    public DataModelObjectTypeDAO(HashMap<String, String> mapConnection) {
		this.mapConnection=mapConnection;
		// Reads the homeDir entry from mapConnection, so passing a null map throws here.
		jUtils= new JiangUtils(mapConnection,strUserName, true, mapConnection.get("homeDir"), false);
	}
	
	public String getAllJSON() {
		
		List<DataModelObjectType> lstDataModelObjectType = new LinkedList<DataModelObjectType>();
		DataModelObjectType dataModelObjectType;
		try{
			try (Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE)){
				connSQL.setAutoCommit(false);
			    Statement stmt = connSQL.createStatement();
			    // ORDER BY SHDESC fixes the order of the JSON array, since the LinkedList keeps
			    // rows in the order they were read.
			    String strSQL="SELECT DATAMODEL_OBJECT_TYPE_ID, SHDESC FROM JETL_R_DM_OBJECT_TYPE ORDER BY SHDESC";
			    ResultSet rsConexao = stmt.executeQuery(strSQL);
			    while(rsConexao.next()) {
				    dataModelObjectType = new DataModelObjectType();
				    dataModelObjectType.setShdesc(rsConexao.getString("SHDESC"));
				    dataModelObjectType.setDataModelObjectTypeID(rsConexao.getInt("DATAMODEL_OBJECT_TYPE_ID"));
				    lstDataModelObjectType.add(dataModelObjectType);
			    }
			    rsConexao.close();
			    rsConexao = null;
			    stmt.close();
			    stmt = null;
			}
		} catch (Exception ex) {
			logger.error("Error - "+ex.toString());
		}
		
		String strReturn = gson.toJson(lstDataModelObjectType);
		return strReturn;
		
	}
}
