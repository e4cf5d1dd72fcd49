/*
 * Loads the SharePoint type reference table, sorted by short description, and returns it as a JSON
 * array of SharePointType objects. The constructor keeps the connection map and builds a
 * JiangUtils from it and its homeDir entry. getAllJSON opens a connection through that helper,
 * copies the ID and short description of each row, and serializes the list with the shared Gson.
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

public class SharePointTypeDAO {
    HashMap<String, String> mapConnection = null;
    String  strUserName = "JETL";
    String  strHomeDir = "";
    Logger logger = new Logger();
    String strCommand;
    long    startTime;
    long    endTime;
    long    elapsed;
    String strMessage = "";
    JiangUtils jUtils;
    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX").create();

    public SharePointTypeDAO(HashMap<String, String> mapConnection) {
        this.mapConnection = mapConnection;
        // A null mapConnection fails here with a NullPointerException, before any query can run.
        jUtils = new JiangUtils(mapConnection, strUserName, true, mapConnection.get("homeDir"), false);
    }
    public String getAllJSON() {
        LinkedList<SharePointType> lstSharePointType = new LinkedList<SharePointType>();
        // The connection is closed automatically at the end of the try block, whether or not the
        // query succeeds.
        try (Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE)) {
            connSQL.setAutoCommit(false);
            Statement stmt  = connSQL.createStatement();
            String    strSQL = "SELECT SHAREPOINT_TYPE_ID, SHDESC FROM JETL_R_SHAREPOINT_TYPE ORDER BY SHDESC";
            ResultSet rsConexao = stmt.executeQuery(strSQL);
            while (rsConexao.next()) {
                SharePointType sharePointType = new SharePointType();
                sharePointType.setShdesc(rsConexao.getString("SHDESC"));
                // JDBC getInt reads a NULL SHAREPOINT_TYPE_ID as 0.
                sharePointType.setSharePointTypeID(rsConexao.getInt("SHAREPOINT_TYPE_ID"));
                lstSharePointType.add(sharePointType);
            }
            rsConexao.close();
            rsConexao = null;
            stmt.close();
            stmt = null;
        } catch (Exception ex) {
            // Failures are logged and not rethrown, so callers cannot tell an error from an empty
            // table.
            logger.error("Error - " + ex.toString());
        }
        // Runs whatever the try block produced, so a failure midway returns only the rows
        // collected before it.
        String strReturn = gson.toJson(lstSharePointType);
        return strReturn;
    }
}
