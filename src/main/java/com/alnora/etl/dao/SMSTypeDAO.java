/*
 * Reads every row of the SMS type reference table, sorted by short description, and returns the
 * rows as a JSON array. The constructor builds a JiangUtils from the connection map. getAllJSON
 * opens a connection through it, maps each row to an SMSType and serializes the list with the
 * shared Gson.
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

public class SMSTypeDAO {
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
    
    public SMSTypeDAO(HashMap<String, String> mapConnection) {
        this.mapConnection = mapConnection;
        // mapConnection must be non-null, since its homeDir entry is read here and again on every
        // getAllJSON call.
        jUtils = new JiangUtils(mapConnection, strUserName, true, mapConnection.get("homeDir"), false);
    }
    public String getAllJSON() {
        LinkedList<SMSType> lstSMSType = new LinkedList<SMSType>();
        // Try-with-resources closes the connection when this block ends, even after an error.
        try (Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE)) {
            connSQL.setAutoCommit(false);
            Statement stmt  = connSQL.createStatement();
            String    strSQL = "SELECT SMS_TYPE_ID, SHDESC, DESCRIPTION FROM JETL_R_SMS_TYPE ORDER BY SHDESC";
            ResultSet rsConexao = stmt.executeQuery(strSQL);
            while (rsConexao.next()) {
                SMSType smsType = new SMSType();
                smsType.setShdesc(rsConexao.getString("SHDESC"));
                smsType.setDescription(rsConexao.getString("DESCRIPTION"));
                // A NULL SMS_TYPE_ID comes back as 0 from JDBC getInt.
                smsType.setSmsTypeID(rsConexao.getInt("SMS_TYPE_ID"));
                lstSMSType.add(smsType);
            }
            rsConexao.close();
            rsConexao = null;
            stmt.close();
            stmt = null;
        } catch (Exception ex) {
            // Errors are only logged, and the method still returns JSON of the rows read so far,
            // so a failure before the first row yields "[]".
            logger.error("Error - " + ex.toString());
        }
        String strReturn = gson.toJson(lstSMSType);
        return strReturn;
    }
}
