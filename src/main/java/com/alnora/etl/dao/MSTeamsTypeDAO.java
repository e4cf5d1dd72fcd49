/*
 * Loads every row of JETL_R_MSTEAMS_TYPE and returns the rows as a JSON array. The constructor
 * builds a JiangUtils helper from the connection map. getAllJSON opens a connection through that
 * helper, maps each row's ID, short description and description onto an MSTeamsType, and
 * serializes the list with Gson.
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

/*
	SQL metodos relacionados a tabela JETL_R_MSTEAMS_TYPE.
 */
public class MSTeamsTypeDAO
{
    HashMap<String,String>   mapConnection = null;
    String                  strUserName = "JETL";
    String                  strHomeDir = "";
    Logger                  logger = new Logger();
    String                  strCommand;
    long                    startTime, endTime, elapsed;
    String                  strMessage = "";
    JiangUtils                jUtils;
    Gson                    gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX").create();

    public MSTeamsTypeDAO(HashMap<String,String> mapConnection)
    {
        this.mapConnection = mapConnection;
        // mapConnection must be non-null, since its homeDir entry is read here and passed to the
        // helper.
        jUtils = new JiangUtils(mapConnection, strUserName, true, mapConnection.get("homeDir"), false);
    }

    public String getAllJSON()
    {
        LinkedList<MSTeamsType> lstMSTeamsType = new LinkedList<MSTeamsType>();
        // try-with-resources closes the connection on every exit, including when a query throws.
        try(java.sql.Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE);)
        {
            connSQL.setAutoCommit(false);
            Statement    stmt = connSQL.createStatement();
            // The ORDER BY sets the array order, so entries come back sorted by SHDESC.
            String       strSQL = "SELECT MSTEAMS_TYPE_ID, SHDESC, DESCRIPTION FROM JETL_R_MSTEAMS_TYPE ORDER BY SHDESC";
            ResultSet    rsConexao = stmt.executeQuery(strSQL);
            while (rsConexao.next() )
            {
                MSTeamsType  msTeamsType = new MSTeamsType();
                msTeamsType.setShdesc(rsConexao.getString("SHDESC"));
                msTeamsType.setMsTeamsTypeID(rsConexao.getInt("MSTEAMS_TYPE_ID"));
                msTeamsType.setDescription(rsConexao.getString("DESCRIPTION"));
                lstMSTeamsType.add(msTeamsType);
            }
            rsConexao.close();
            rsConexao = null;
            stmt.close();
            stmt = null;
        }
        catch (Exception ex)
        {
            // The error is logged and swallowed, so the method still returns JSON: an empty array
            // if it failed before any row, otherwise the rows read so far.
            logger.error("Error - " + ex.toString());
        }
        String strReturn = gson.toJson(lstMSTeamsType);
        return strReturn;
    }
}
