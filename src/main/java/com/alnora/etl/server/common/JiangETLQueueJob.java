/*
 * Holds the number of jobs allowed to run in parallel, which starts at 1, and can reload it from
 * the JETL_U_CONFIG row whose SHDESC is MAX_PARALLEL_JOBS, using the server's shared connection
 * settings. getMaxParalllelJobs returns the default until loadMaxParallelJobs has read a row.
 */
package com.alnora.etl.server.common;

import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.Logger;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

public class JiangETLQueueJob {

	int intMaxParallelJobs = 1;
	Logger logger = new Logger();
	boolean blnInterrupt = false;
	JiangUtils jUtils = null;
	
	public JiangETLQueueJob()
	{
		this.jUtils = new JiangUtils(JiangETLMultiServer.mapConnection, JiangETLMultiServer.strUserName, true, JiangETLMultiServer.strHomeDir);
	}
	
	public int getMaxParalllelJobs()
	{
		return intMaxParallelJobs;
	}
	
	public void loadMaxParallelJobs()
	{
		JiangUtils jUtils = new JiangUtils(JiangETLMultiServer.mapConnection, JiangETLMultiServer.strUserName, true, JiangETLMultiServer.strHomeDir);
		
		try
    	{
			// The connection is closed by try-with-resources.
			try(Connection connSQL = jUtils.getConnection(0, JiangETLMultiServer.mapConnection, JiangETLMultiServer.strHomeDir, Integer.MIN_VALUE))
			{
				Statement stmt = connSQL.createStatement();
				String strSQL = "SELECT CONFIG_ID, SHDESC, VALUE FROM JETL_U_CONFIG WHERE SHDESC = 'MAX_PARALLEL_JOBS'";
				ResultSet rsConexao = stmt.executeQuery(strSQL);
				if(rsConexao.next())
				{
					// A null or empty VALUE yields 10, not the initial 1. A non-numeric VALUE
					// makes getInt throw, which is logged and leaves the previous value in place.
					int intTmpMaxParallelJobs = (rsConexao.getString("VALUE") != null && !rsConexao.getString("VALUE").equals("") ? rsConexao.getInt("VALUE") : 10);
					
					intMaxParallelJobs = intTmpMaxParallelJobs;
					
					logger.info("Max Parallel Jobs - " + rsConexao.getString("VALUE"));
				}
				rsConexao.close();
				stmt.close();
			}
    	}
		catch(Exception ex)
		{
			logger.error("Error - " + ex.toString());
		}
		
	}
	
}
