/*
 * Lists every row of JETL_R_DATA_FLOW_TYPE as a JSON array of ID and SHDESC pairs, ordered by
 * SHDESC. The helper built in the constructor supplies a new connection to getAllJSON on each
 * call, and try-with-resources closes it afterwards. Any exception during the query is logged, and
 * the rows read so far are still returned.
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

public class DataFlowTypeDAO {

	HashMap<String, String> mapConnection = null;
	/**
	 * This stays the user name given to the helper, because the constructor accepts none and the
	 * initializer runs before its body.
	 */
	String strUserName = "JETL";
	String strHomeDir = "";
	Logger logger = new Logger();
	String strCommand;
	long startTime;
	long endTime;
	long elapsed;
	String strMessage = "";

	JiangUtils jUtils;

	Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX").create();

    public DataFlowTypeDAO(HashMap<String, String> mapConnection) {
		this.mapConnection = mapConnection;
		jUtils = new JiangUtils(mapConnection, strUserName, true, mapConnection.get("homeDir"), false);
		
	}

	public String getAllJSON() {
		LinkedList<DataFlowType> lstDataFlowType = new LinkedList();
		
		try {
			
			try (java.sql.Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE)) {
				
				connSQL.setAutoCommit(false);

				Statement stmt = connSQL.createStatement();
				
				ResultSet rsConexao = null;
				String strSQL = " SELECT DATA_FLOW_TYPE_ID"
							  + " , SHDESC"
							  + " FROM JETL_R_DATA_FLOW_TYPE"
							  + " ORDER BY SHDESC";
				rsConexao = stmt.executeQuery(strSQL);

				// Each row becomes a separate DataFlowType, kept in the query's SHDESC order.
				while (rsConexao.next()) {
					DataFlowType dataFlowType = new DataFlowType();
					dataFlowType.setShdesc(rsConexao.getString("SHDESC"));
					dataFlowType.setDataFlowTypeID(rsConexao.getInt("DATA_FLOW_TYPE_ID"));
					lstDataFlowType.add(dataFlowType);
				}
				rsConexao.close();
				rsConexao = null;

				stmt.close();
				stmt = null;

			} 


		} catch (Exception ex){
			logger.error("Error - " + ex.toString());
		}
		
		// An empty table and an early failure both serialize to [].
		String strReturn = gson.toJson(lstDataFlowType);

		return strReturn;
	}


}
