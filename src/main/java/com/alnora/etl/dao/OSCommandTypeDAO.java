/*
 * Reads all rows of JETL_R_OS_COMMAND_TYPE and returns them as a JSON array. The constructor
 * prepares a JiangUtils helper from the connection map. getAllJSON opens a connection through that
 * helper, turns each row into an OSCommandType and serializes the list with Gson.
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
	Metodos SQL relacionados a tabela JETL_R_OS_COMMAND_TYPE.
 */
public class OSCommandTypeDAO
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

    public OSCommandTypeDAO(HashMap<String,String> mapConnection)
    {
        this.mapConnection = mapConnection;
        // mapConnection must not be null, and its homeDir entry is handed to the helper as is.
        jUtils = new JiangUtils(mapConnection, strUserName, true, mapConnection.get("homeDir"), false);
    }

    public String getAllJSON()
    {
        LinkedList<OSCommandType> lstOSCommandType = new LinkedList<OSCommandType>();
        try(java.sql.Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE);)
        {
            connSQL.setAutoCommit(false);
            Statement    stmt = connSQL.createStatement();
            // Unlike the mail and Teams type queries, only the ID and short description are read,
            // so no description is set on these objects.
            String       strSQL = "SELECT OS_COMMAND_TYPE_ID, SHDESC FROM JETL_R_OS_COMMAND_TYPE ORDER BY SHDESC";
            ResultSet    rsConexao = stmt.executeQuery(strSQL);
            while (rsConexao.next() )
            {
                OSCommandType  osCommandType = new OSCommandType();
                osCommandType.setShdesc(rsConexao.getString("SHDESC"));
                osCommandType.setOsCommandTypeID(rsConexao.getInt("OS_COMMAND_TYPE_ID"));
                // The LinkedList keeps insertion order, so the JSON array follows the ORDER BY
                // SHDESC sort.
                lstOSCommandType.add(osCommandType);
            }
            rsConexao.close();
            rsConexao = null;
            stmt.close();
            stmt = null;
        }
        catch (Exception ex)
        {
            // Errors are logged, not thrown, so the caller still gets a JSON array holding any
            // rows read before the failure, possibly none.
            logger.error("Error - " + ex.toString());
        }
        String strReturn = gson.toJson(lstOSCommandType);
        return strReturn;
    }
}
