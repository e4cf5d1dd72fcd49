/*
 * Records page requests per client IP and checks whether an IP has gone over a request limit. save
 * inserts one JETL_E_NAV_DETAIL row from the IP_ADDRESS and URL_REQUESTED entries of a parsed JSON
 * map and returns a Nav object as JSON. checkLimitConnection counts that IP's rows from the last
 * five minutes against a configured maximum. The two methods share only the table: rows written by
 * save are the ones checkLimitConnection counts, filtered on MODIFIED_DATE.
 */
package com.alnora.etl.dao;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.Logger;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class NavDAO
{
    HashMap<String,String>   mapConnection = null;
    String                  strUserName = "JETL";
    String                  strHomeDir = "";
    Logger                  logger = new Logger();
    String                  strCommand;
    long                    startTime, endTime, elapsed;
    String                  strMessage = "";
    Connection              connection;
    JiangUtils                jUtils;
    Gson                    gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX").create();

    public NavDAO(HashMap<String,String> mapConnection, String strUserName)
    {
        this.mapConnection = mapConnection;
        // The caller's user name replaces the JETL default and is written by save into both
        // CREATED_BY and MODIFIED_BY.
        this.strUserName = strUserName;
        jUtils = new JiangUtils(mapConnection, strUserName, true, mapConnection.get("homeDir"), false);
    }

    public String save(LinkedHashMap mapJsonObj)
    {
        // Nothing is set on nav when the insert succeeds; on failure its message gets the
        // exception text, which is how a caller reading the JSON can tell the outcome.
        Nav  nav = new Nav();
        try(java.sql.Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE);)
        {
            connSQL.setAutoCommit(false);
            String	  strSQL = "INSERT INTO JETL_E_NAV_DETAIL (CLIENT_IP_ADDRESS, URL_REQUESTED, CREATED_DATE, CREATED_BY, MODIFIED_DATE, MODIFIED_BY) VALUES (?, ?, ?, ?, ?, ?)";
            PreparedStatement  pstmt = connSQL.prepareStatement(strSQL);
            // A missing IP_ADDRESS or URL_REQUESTED key makes toString throw, and the catch below
            // turns that into the returned message.
            pstmt.setString(1, mapJsonObj.get("IP_ADDRESS").toString());
            pstmt.setString(2, mapJsonObj.get("URL_REQUESTED").toString());
            pstmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
            pstmt.setString(4, strUserName);
            pstmt.setTimestamp(5, new Timestamp(System.currentTimeMillis()));
            pstmt.setString(6, strUserName);
            pstmt.execute();
            pstmt.close();
            pstmt = null;
            // Autocommit is off, so this commit is what makes the inserted row permanent within
            // this method.
            connSQL.commit();
        }
        catch (Exception ex)
        {
            logger.error("Error - " + ex.toString());
            nav.setMessage(ex.toString());
        }
        String strReturn = gson.toJson(nav);
        return strReturn;
    }

    public boolean checkLimitConnection(LinkedHashMap mapJsonObj)
    {
        boolean blnOk = false;
        try(java.sql.Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE);)
        {
            connSQL.setAutoCommit(false);
            // Fallback limit, used when the config table has no
            // JETL_SERVER_WEB_MAX_CONNECTION_BY_IP row.
            int             maxConnectionByIp = 500;
            String          strSQL = "SELECT VALUE FROM JETL_U_CONFIG WHERE SHDESC = 'JETL_SERVER_WEB_MAX_CONNECTION_BY_IP'";
            PreparedStatement  pstmt = connSQL.prepareStatement(strSQL);
            ResultSet       rsNav = pstmt.executeQuery();
            if (rsNav.next())
            {
                maxConnectionByIp = rsNav.getInt("VALUE");
            }
            rsNav.close();
            rsNav = null;
            pstmt.close();
            pstmt = null;
            strSQL = "SELECT COUNT(0) QTD FROM JETL_E_NAV_DETAIL WHERE CLIENT_IP_ADDRESS = ? AND MODIFIED_DATE >= ?";
            pstmt = connSQL.prepareStatement(strSQL);
            pstmt.setString(1, mapJsonObj.get("IP_ADDRESS").toString());
            // The window starts at now minus 5 × 60000 ms, which is 300000 ms or five minutes
            // back.
            pstmt.setTimestamp(2, new Timestamp(System.currentTimeMillis() - (5 * 60000)));
            rsNav = pstmt.executeQuery();
            if (rsNav.next())
            {
                // The limit is inclusive: with a maximum of 500, a count of 500 passes and 501
                // fails.
                if (rsNav.getInt("QTD") > maxConnectionByIp)
                {
                    blnOk = false;
                }
                else
                {
                    blnOk = true;
                }
            }
            rsNav.close();
            rsNav = null;
            pstmt.close();
            pstmt = null;
        }
        catch (Exception ex)
        {
            logger.error("Error - " + ex.toString());
            // Any error, including a missing IP_ADDRESS key, denies the request by returning
            // false.
            blnOk = false;
        }
        return blnOk;
    }
}
