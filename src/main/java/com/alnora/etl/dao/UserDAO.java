/*
 * Manages user accounts held in JETL_T_USER: it authenticates a login or access token, records
 * each login attempt in JETL_E_LOGIN_DETAIL, inserts, updates and deletes users, copies the prior
 * row into JETL_H_USER first, and returns filtered lists or change history as JSON. Each public
 * method opens its own connection through jUtils.getConnection with the parameter map given to the
 * constructor, and the writing methods commit explicitly. Instance fields are shared between
 * calls: saveHistory reads the user field, so save and delete assign it first. strCommand and the
 * timing fields are overwritten by whichever method runs last. login ends by calling
 * saveLoginDetail, and save(LinkedHashMap) builds a User and hands it to save(User).
 */
package com.alnora.etl.dao;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.JiangUtilsV2;
import com.alnora.etl.common.Logger;
import com.alnora.etl.common.launcherJETL;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import org.json.simple.JSONArray;

/**
 *
 * Features: - Consultas ao BANCO JETL_ ADM (MYSQL) --> Tabela JETL_T_USER
 *
 */
public class UserDAO {

    /**
     * Besides the database parameters, this map supplies the settings read in this class: homeDir
     * for every connection, server-web-auth-type for the login rules, and jetl-core-hostname and
     * porta for the first constructor.
     */
    HashMap<String, String> mapConnection = null;
    /**
     * Audit author for CREATED_BY and MODIFIED_BY in save and saveHistory. It is also passed to
     * JiangUtils. It stays "JETL" unless the second constructor replaces it.
     */
    String strUserName = "JETL"; //Usuário executando as rotinas (String)
    String strHomeDir = ""; //HOME Directory
    Logger logger = new Logger(); //Classe para Log (Logger)
    /**
     * Shared SQL text. saveHistory overwrites it, which is why save and delete assign their own
     * statement only after calling saveHistory.
     */
    String strCommand;
    /**
     * Timing fields are reused by save, saveHistory and delete. A nested saveHistory call
     * overwrites them, and the caller then resets startTime before its own statement.
     */
    long startTime;
    long endTime;
    long elapsed;
    String strMessage = "";
    Connection connection;
    /**
     * The user currently being processed. login, save and delete assign it, and saveHistory reads
     * its ID. getAllJSON, getByFilterJSON and generateAccessToken use local variables of the same
     * name and leave this field unchanged.
     */
    User user;
    JiangUtils jUtils;
    /**
     * Serialises the result lists. Date fields are written with millisecond precision and a zone
     * offset.
     */
    Gson gson = new GsonBuilder()
    .setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX")
    .create();

    /**
     * Only the first constructor replaces these defaults. An instance built with the second
     * constructor keeps localhost and 4444.
     */
    String strServidor = "localhost";
    String strPort = "4444";
    /**
     * Caps the rows that getByFilterJSON and generateAccessToken read. getByFilterJSON also
     * appends it to the SQL as a LIMIT clause.
     */
    int maxRecords = 100; //Limitar o Núm Máximo de Linhas por Seleção

    //CONSTRUTOR
    public UserDAO(HashMap<String, String> mapConnection) {
        // Sets up the instance with the default author "JETL". The map must contain homeDir,
        // because every method later passes it to getConnection.
        this.mapConnection = mapConnection; //A HashMap mapConnection contém todos os parâmetros de conexão com as BASES de dados
        // The utility is built from the same map and user name, and every method later draws its
        // connections from it.
        this.jUtils = new JiangUtils(mapConnection, this.strUserName, true, mapConnection.get("homeDir"), false);

        // If jetl-core-hostname or porta is missing from the map, Map.get returns null and that
        // null replaces the default.
        this.strServidor = mapConnection.get("jetl-core-hostname");
        this.strPort = mapConnection.get("porta");
    }

    //CONSTRUTOR
    public UserDAO(HashMap<String, String> mapConnection, String strUserName) {
        // Same setup as the first constructor, but the given name becomes the audit author written
        // by save and saveHistory. The hostname and port defaults are left as they are.
        this.mapConnection = mapConnection; //A HashMap mapConnection contém todos os parâmetros de conexão com as BASES de dados
        this.strUserName = strUserName;
        this.jUtils = new JiangUtils(mapConnection, this.strUserName, true, mapConnection.get("homeDir"), false);
    }

    /**
     * Authenticates by login or by jetl_access_token and returns a User. A non-empty message on
     * the result marks a failure, with these outcomes: "User not found", "Login Inactive !!!",
     * "Authetication Type Not Authorized !!!" or an exception text. On success the User carries
     * the row data, the decrypted password, days to expiry and the resolved Profile. Every path
     * except the early OAuth return then records the attempt through saveLoginDetail.
     */
    public User login(LinkedHashMap mapJsonObj) {

        // Fresh result object, also stored in the field, so an earlier message cannot carry over.
        user = new User();

        //In case of use ACCESS MANAGER OAUTH for authentication
        if (mapConnection.get("server-web-auth-type") != null &&
            mapConnection.get("server-web-auth-type").equals("ACCESS-MANAGER-OAUTH") &&
            (mapJsonObj.get("loginForce") == null || (mapJsonObj.get("loginForce") != null && !mapJsonObj.get("loginForce").toString().equals("1"))) &&
            (mapJsonObj.get("access_token") == null || (mapJsonObj.get("access_token") != null && mapJsonObj.get("access_token").toString().equals(""))) &&
            (mapJsonObj.get("jetl_access_token") == null || (mapJsonObj.get("jetl_access_token") != null && mapJsonObj.get("jetl_access_token").toString().equals("")))) {
                // Under ACCESS-MANAGER-OAUTH, a request with no forced login and no non-empty
                // token is refused before any query. This return comes before saveLoginDetail, so
                // no login detail row is written.
                user.setMessage("User not found");
            return user;
        }

        // Try-with-resources closes the connection. Any exception inside ends in the catch below,
        // which turns it into the user message.
        try (java.sql.Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE); ) {

            ResultSet rsConexao;

            connSQL.setAutoCommit(false);
            // The query matches A.ACCESS_TOKEN when a non-empty jetl_access_token is sent,
            // otherwise A.LOGIN. "AND A.PASSWORD = ?" is added in two cases: when the auth type is
            // non-empty and is neither WINDOWS AUTHENTICATION nor ACCESS-MANAGER-OAUTH and no jetl
            // token is sent, or when it is OAUTH with loginForce "1". With a null auth type, only
            // the login is checked. The G join attaches the WARNING_DAYS_BEFORE_LOGIN_EXPIRE
            // config value to every row. DAYS_TO_EXPIRE counts the days since MODIFIED_DATE.
            strCommand = new StringBuilder().append("SELECT A.USER_ID, A.LOGIN, A.FULL_NAME, A.CREATED_DATE, A.CREATED_BY, B.FULL_NAME CREATED_BY_FULL_NAME, A.MODIFIED_DATE, A.MODIFIED_BY, C.FULL_NAME MODIFIED_BY_FULL_NAME, A.FG_ATV, A.PASSWORD, A.COMPANY_ID, D.SHDESC COMPANY ")
                .append(", A.COMPANY_SECTOR_ID, E.SHDESC COMPANY_SECTOR, A.ADDRESS, A.PROFILE_ID, F.PROFILE_NAME, A.EMAIL, A.INTERVAL_DAYS_TO_EXPIRE, A.EXPIRATION_DATE, G.VALUE WARNING_DAYS_BEFORE_LOGIN_EXPIRE, DATEDIFF(CURRENT_DATE(),A.MODIFIED_DATE) DAYS_TO_EXPIRE, A.LOGIN_OFFLINE, A.ACCESS_TOKEN ")
                .append("FROM JETL_T_USER A LEFT OUTER JOIN JETL_T_USER B ON A.CREATED_BY = B.LOGIN ")
                .append("LEFT OUTER JOIN JETL_T_USER C ON A.MODIFIED_BY = C.LOGIN ")
                .append("LEFT OUTER JOIN JETL_R_COMPANY D ON A.COMPANY_ID = D.COMPANY_ID ")
                .append("LEFT OUTER JOIN JETL_R_COMPANY_SECTOR E ON A.COMPANY_SECTOR_ID = E.COMPANY_SECTOR_ID ")
                .append("LEFT OUTER JOIN JETL_T_PROFILE F ON A.PROFILE_ID = F.PROFILE_ID ")
                .append("LEFT OUTER JOIN JETL_U_CONFIG G ON G.SHDESC = 'WARNING_DAYS_BEFORE_LOGIN_EXPIRE' ")
                .append("WHERE ")
                .append(((mapJsonObj.get("jetl_access_token") != null && !mapJsonObj.get("jetl_access_token").toString().equals("")) ? "A.ACCESS_TOKEN" : "A.LOGIN ")).append(" = ? ")
                .append(((mapConnection.get("server-web-auth-type") != null && (
                 (!mapConnection.get("server-web-auth-type").equals("") && !mapConnection.get("server-web-auth-type").equals("WINDOWS AUTHENTICATION") && !mapConnection.get("server-web-auth-type").equals("ACCESS-MANAGER-OAUTH")
                     &&
                     (mapJsonObj.get("jetl_access_token") == null || (mapJsonObj.get("jetl_access_token") != null && mapJsonObj.get("jetl_access_token").toString().equals("")))
                 ) || (
                     mapConnection.get("server-web-auth-type").equals("ACCESS-MANAGER-OAUTH")
                     &&
                     (mapJsonObj.get("loginForce") != null && mapJsonObj.get("loginForce").toString().equals("1"))
                 )
            )) ? "AND A.PASSWORD = ?" : "")).toString();

            PreparedStatement pstmt = connSQL.prepareStatement(strCommand);
            // Both login and jetl_access_token bind parameter 1, so if both keys are present, the
            // one later in the map's insertion order wins. If neither has a value, parameter 1
            // stays unbound and executeQuery throws, which reaches the catch.
            for (Object strKeyJson : mapJsonObj.keySet()) {
                if (mapJsonObj.get(strKeyJson) != null && !mapJsonObj.get(strKeyJson).toString().equals("")) {
                    if (strKeyJson.toString().equals("login")) {
                        pstmt.setString(1, mapJsonObj.get(strKeyJson).toString());
                    } else if (strKeyJson.toString().equals("jetl_access_token")) {
                        pstmt.setString(1, mapJsonObj.get(strKeyJson).toString());
                    } else if (strKeyJson.toString().equals("password") && mapConnection.get("server-web-auth-type") != null && (
                        (!mapConnection.get("server-web-auth-type").equals("") && !mapConnection.get("server-web-auth-type").equals("WINDOWS AUTHENTICATION") && !mapConnection.get("server-web-auth-type").equals("ACCESS-MANAGER-OAUTH")) ||
                        (mapConnection.get("server-web-auth-type").equals("ACCESS-MANAGER-OAUTH") && mapJsonObj.get("loginForce") != null && mapJsonObj.get("loginForce").toString().equals("1"))
                    )) {
                        // The password is encrypted before binding because the column holds the
                        // encrypted form, and the two are compared directly in SQL.
                        pstmt.setString(2, launcherJETL.getEncryptDecrypt().encrypt(mapJsonObj.get(strKeyJson).toString()));
                    }
                }
            }
            rsConexao = pstmt.executeQuery(); //Executa SQL definido em 'strCommand'
            // Only the first matching row is used.
            if (rsConexao.next()) {
                // A forced login (loginForce "1") is refused when LOGIN_OFFLINE is "N". A NULL
                // LOGIN_OFFLINE does not block it.
                if ((rsConexao.getString("LOGIN_OFFLINE") != null && rsConexao.getString("LOGIN_OFFLINE").equals("N")) &&
                        (mapJsonObj.get("loginForce") != null && mapJsonObj.get("loginForce").toString().equals("1"))    
                ) //-- Logins Force 1 allowed only connection with LOGIN_OFFLINE equal Y
                    user.setMessage("Authetication Type Not Authorized !!!");
                else
                if (rsConexao.getString("FG_ATV").equals("S")) {
                    // Only rows with FG_ATV "S" are loaded. Any other value leads to "Login
                    // Inactive !!!".
                    user.setUserID(rsConexao.getInt("USER_ID"));
                    user.setLogin(rsConexao.getString("LOGIN"));
                    user.setFullName(rsConexao.getString("FULL_NAME"));
                    user.setCreatedDate(rsConexao.getDate("CREATED_DATE"));
                    user.setCreatedBy(rsConexao.getString("CREATED_BY"));
                    // When the creator's login has no matching user row, the LEFT JOIN yields NULL
                    // and the raw CREATED_BY login is shown instead. MODIFIED_BY is handled the
                    // same way below.
                    user.setCreatedByFullName(rsConexao.getString("CREATED_BY_FULL_NAME") != null && !rsConexao.getString("CREATED_BY_FULL_NAME").equals("") ? rsConexao.getString("CREATED_BY_FULL_NAME") : rsConexao.getString("CREATED_BY"));
                    user.setModifiedDate(rsConexao.getDate("MODIFIED_DATE"));
                    user.setModifiedBy(rsConexao.getString("MODIFIED_BY"));
                    user.setModifiedByFullName(rsConexao.getString("MODIFIED_BY_FULL_NAME") != null && !rsConexao.getString("MODIFIED_BY_FULL_NAME").equals("") ? rsConexao.getString("MODIFIED_BY_FULL_NAME") : rsConexao.getString("MODIFIED_BY"));
                    user.setFgAtv(rsConexao.getString("FG_ATV"));
                    // The User returned carries the decrypted password.
                    user.setPassword(launcherJETL.getEncryptDecrypt().decrypt(rsConexao.getString("PASSWORD")));
                    user.setCompanyID(rsConexao.getInt("COMPANY_ID"));
                    user.setCompany(rsConexao.getString("COMPANY"));
                    user.setCompanySectorID(rsConexao.getInt("COMPANY_SECTOR_ID"));
                    user.setCompanySector(rsConexao.getString("COMPANY_SECTOR"));
                    user.setAddress(rsConexao.getString("ADDRESS"));
                    user.setProfileID(rsConexao.getInt("PROFILE_ID"));
                    user.setEmail(rsConexao.getString("EMAIL"));
                    user.setIntervalDaysToExpire(rsConexao.getInt("INTERVAL_DAYS_TO_EXPIRE"));
                    user.setExpirationDate(rsConexao.getDate("EXPIRATION_DATE"));
                    user.setProfileName(rsConexao.getString("PROFILE_NAME"));
                    user.setLoginOffline(rsConexao.getString("LOGIN_OFFLINE"));
                    // A NULL token becomes an empty string.
                    user.setAccessToken(rsConexao.getString("ACCESS_TOKEN") == null ? "" : rsConexao.getString("ACCESS_TOKEN"));

                    // A non-empty profileName in the request overrides the profile name from the
                    // database. Otherwise the database name is written back into the request map,
                    // and saveLoginDetail then stores it in the PROFILE column.
                    if (!mapJsonObj.containsKey("profileName") || (mapJsonObj.containsKey("profileName") && mapJsonObj.get("profileName").equals("")))
                        mapJsonObj.put("profileName", user.getProfileName());
                    else
                        user.setProfileName(mapJsonObj.get("profileName").toString());

                    // -1 means no expiry warning. Example: INTERVAL_DAYS_TO_EXPIRE 90, WARNING 10
                    // and 85 days since modification gives 85 >= 80, so the result is 90 - 85 = 5.
                    // At 70 days it stays -1, and at 95 days it becomes -5. getInt returns 0 for
                    // NULL, so a missing interval or warning value leaves -1.
                    int daysToExpire = -1;

                    if (rsConexao.getInt("INTERVAL_DAYS_TO_EXPIRE") > 0) {
                        if (rsConexao.getInt("WARNING_DAYS_BEFORE_LOGIN_EXPIRE") > 0) //CONFIG TABLE WARNING_DAYS_BEFORE_LOGIN_EXPIRE
                            if (rsConexao.getInt("DAYS_TO_EXPIRE") >= (rsConexao.getInt("INTERVAL_DAYS_TO_EXPIRE") - rsConexao.getInt("WARNING_DAYS_BEFORE_LOGIN_EXPIRE")))
                                daysToExpire = rsConexao.getInt("INTERVAL_DAYS_TO_EXPIRE") - rsConexao.getInt("DAYS_TO_EXPIRE");
                    }
                    user.setDaysToExpire(daysToExpire);

                    //VERIFICAR SE SIGNIFICA QUE O PROFILE PEGO É UM HASH (multi perfis)
                    ProfileDAO profileDAO = new ProfileDAO(mapConnection, user.getLogin());
                    // A profile name containing "||JETL||" holds several profiles. Each part is
                    // looked up, and every profile found replaces the previous one. Example:
                    // "A||JETL||B" with both found ends on B, and with only A found ends on A. If
                    // none is found, the combined string stays as the profile name.
                    if (user.getProfileName().indexOf("||JETL||") > -1) {
                        //Percorrer os perfis contidos na String; o último perfil válido prevalece
                        String[] strProfileNameTmp = user.getProfileName().split("\\|\\|JETL\\|\\|");
                        for (String profileName : strProfileNameTmp) {

                            Profile profile = profileDAO.getByProfileName(profileName);
                            if (profile != null && profile.getProfileName() != null && !profile.getProfileName().equals("")) {
                                user.setProfile(profile);
                                user.setProfileName(profileName);
                                user.setProfileID(profile.getProfileID());
                            }
                        }
                    } else {
                        // A single name is used only if ProfileDAO returns a profile with a
                        // non-empty name. Otherwise the profile fields keep the values from the
                        // row.
                        Profile profile = profileDAO.getByProfileName(user.getProfileName());
                        if (profile != null && profile.getProfileName() != null && !profile.getProfileName().equals("")) {
                            user.setProfile(profile);
                            user.setProfileName(profile.getProfileName());
                            user.setProfileID(profile.getProfileID());
                        }
                    }

                } else {
                    // Reached when the row exists but FG_ATV is not "S".
                    user.setMessage("Login Inactive !!!");
                }
            } else
                user.setMessage("User not found");

            // These closes run only when no exception occurred. On the exception path they are
            // skipped, and closing the connection in the try-with-resources ends the statement.
            rsConexao.close();
            rsConexao = null;
            pstmt.close();
            pstmt = null;
        } catch (Exception ex) {
            // The exception text becomes the message, so saveLoginDetail records the attempt with
            // status 4 and that text.
            logger.error("Error - " + ex.toString());
            user.setMessage(ex.toString());
        }

        // saveLoginDetail calls toString on "login" without a null check. For a token login, the
        // login found in the database is filled in here, or "" if none was found.
        if (mapJsonObj.get("login") == null)
            mapJsonObj.put("login", user.getLogin() == null ? "" : user.getLogin());
        saveLoginDetail(mapJsonObj, user);

        return user;
    }
    
    /**
     * Writes one row per login attempt. A non-empty pSeq updates that existing row, for example
     * when a forced login follows a refused one. Otherwise a new row is inserted. STATUS is 4 with
     * the user message when the message is non-empty, else 3 with "Login OK". The keys login and
     * client_ip_address, and session_id in the update branch, are read without null checks. Errors
     * set the user's message, but by then this row is not rewritten.
     */
    public void saveLoginDetail(LinkedHashMap mapJsonObj, User user) {
        
        try (java.sql.Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE); ) {
            
            if (mapJsonObj.get("pSeq") != null && !mapJsonObj.get("pSeq").toString().equals("")) {//CHECKOUT
                // IFNULL keeps the client IP and creator of the first attempt. Every other column
                // is overwritten with this attempt's values.
                strCommand = "UPDATE JETL_E_LOGIN_DETAIL SET LOGIN = ?, WEB_SESSION_ID = ?, WEB_ACCESS_TOKEN = ?, CLIENT_IP_ADDRESS = IFNULL(CLIENT_IP_ADDRESS,?), STATUS = ?, MESSAGE = ?, SOURCE_PROFILE = ?, CREATED_BY = IFNULL(CREATED_BY,?), MODIFIED_DATE = ?, MODIFIED_BY = ?, PROFILE = ? WHERE PSEQ = ?";
                PreparedStatement pstmt = connSQL.prepareStatement(strCommand);
                pstmt.setString(1, mapJsonObj.get("login").toString());
                pstmt.setString(2, mapJsonObj.get("session_id").toString());
                // Token preference: jetl_access_token, then access_token, then "".
                pstmt.setString(3, mapJsonObj.get("jetl_access_token") != null ? mapJsonObj.get("jetl_access_token").toString() : (mapJsonObj.get("access_token") != null ? mapJsonObj.get("access_token").toString() : ""));
                pstmt.setString(4, mapJsonObj.get("client_ip_address").toString());
                pstmt.setInt(5, (user.getMessage() != null && !user.getMessage().equals("") ? 4 : 3));
                pstmt.setString(6, (user.getMessage() != null && !user.getMessage().equals("") ? user.getMessage() : "Login OK"));
                pstmt.setString(7, (mapJsonObj.get("profileNameOrig") != null ? mapJsonObj.get("profileNameOrig").toString() : ""));
                pstmt.setString(8, mapJsonObj.get("login").toString());
                pstmt.setTimestamp(9, new java.sql.Timestamp(System.currentTimeMillis()));
                pstmt.setString(10, mapJsonObj.get("login").toString());
                pstmt.setString(11, (mapJsonObj.get("profileName") != null ? mapJsonObj.get("profileName").toString() : ""));
                // A non-numeric pSeq throws NumberFormatException, which the catch turns into the
                // message.
                pstmt.setInt(12, Integer.parseInt((mapJsonObj.get("pSeq") != null ? mapJsonObj.get("pSeq").toString() : "0")));
                pstmt.executeUpdate();
                pstmt.close();
                pstmt = null;
                connSQL.commit();
            } else { //NEW
                // Created and modified timestamps come from separate clock reads, so they can
                // differ by a few milliseconds.
                strCommand = "INSERT INTO JETL_E_LOGIN_DETAIL (LOGIN,WEB_SESSION_ID,WEB_ACCESS_TOKEN,CLIENT_IP_ADDRESS,STATUS,MESSAGE,CREATED_BY,CREATED_DATE,MODIFIED_BY,MODIFIED_DATE,PROFILE,SOURCE_PROFILE) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
                PreparedStatement pstmt = connSQL.prepareStatement(strCommand);
                pstmt.setString(1, mapJsonObj.get("login").toString());
                pstmt.setString(2, (mapJsonObj.get("session_id") != null ? mapJsonObj.get("session_id").toString() : ""));
                pstmt.setString(3, mapJsonObj.get("jetl_access_token") != null ? mapJsonObj.get("jetl_access_token").toString() : (mapJsonObj.get("access_token") != null ? mapJsonObj.get("access_token").toString() : ""));
                pstmt.setString(4, mapJsonObj.get("client_ip_address").toString());
                pstmt.setInt(5, (user.getMessage() != null && !user.getMessage().equals("") ? 4 : 3));
                pstmt.setString(6, (user.getMessage() != null && !user.getMessage().equals("") ? user.getMessage() : "Login OK"));
                pstmt.setString(7, mapJsonObj.get("login").toString());
                pstmt.setTimestamp(8, new java.sql.Timestamp(System.currentTimeMillis()));
                pstmt.setString(9, mapJsonObj.get("login").toString());
                pstmt.setTimestamp(10, new java.sql.Timestamp(System.currentTimeMillis()));
                pstmt.setString(11, (mapJsonObj.get("profileName") != null ? mapJsonObj.get("profileName").toString() : ""));
                pstmt.setString(12, (mapJsonObj.get("profileNameOrig") != null ? mapJsonObj.get("profileNameOrig").toString() : ""));
                pstmt.executeUpdate();
                pstmt.close();
                pstmt = null;
                connSQL.commit();
            }
        } catch (Exception ex) {
            logger.error("Error - " + ex.toString());
            user.setMessage(ex.toString());
        }
    }

    /**
     * Inserts when getUserID() is 0 and writes the generated USER_ID back. Otherwise it copies the
     * current row to history and then updates it, with one commit for both. The User must carry
     * the plain password, because it is encrypted here. Errors are reported through the message,
     * and the same object is returned.
     */
    public User save(User _user) {

        user = _user;

        try (java.sql.Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE); ) {

            PreparedStatement pstmt;

                logger.debug(JiangUtilsV2.messageFormat("13.1"));

            if (user.getUserID() == 0) { //INSERT

                // New rows get the current time and strUserName for both the created and the
                // modified audit columns.
                strCommand = "INSERT INTO JETL_T_USER (LOGIN, FULL_NAME, FG_ATV, PASSWORD, COMPANY_ID, COMPANY_SECTOR_ID, ADDRESS, CREATED_DATE, CREATED_BY, MODIFIED_DATE, MODIFIED_BY, PROFILE_ID, EMAIL, INTERVAL_DAYS_TO_EXPIRE, LOGIN_OFFLINE, ACCESS_TOKEN) VALUES ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

                logger.debug(JiangUtilsV2.messageFormat("13.4", strCommand));

                connSQL.setAutoCommit(false);
                startTime = System.currentTimeMillis();

                // Asking for the USER_ID column as the generated key lets the code read the
                // auto-assigned ID after the insert.
                pstmt = connSQL.prepareStatement(strCommand, new String[] { "USER_ID" });
                pstmt.setString(1, user.getLogin());
                pstmt.setString(2, user.getFullName());
                pstmt.setString(3, user.getFgAtv());
                pstmt.setString(4, launcherJETL.getEncryptDecrypt().encrypt(user.getPassword()));
                pstmt.setInt(5, user.getCompanyID());
                pstmt.setInt(6, user.getCompanySectorID());
                pstmt.setString(7, user.getAddress());
                pstmt.setTimestamp(8, new java.sql.Timestamp(System.currentTimeMillis()));
                // The audit author is strUserName from the constructor, not user.getModifiedBy().
                pstmt.setString(9, strUserName);
                pstmt.setTimestamp(10, new java.sql.Timestamp(System.currentTimeMillis()));
                pstmt.setString(11, strUserName);
                pstmt.setInt(12, user.getProfileID());
                pstmt.setString(13, user.getEmail());
                pstmt.setInt(14, user.getIntervalDaysToExpire());
                pstmt.setString(15, user.getLoginOffline());
                pstmt.setString(16, user.getAccessToken());
                pstmt.execute();
                ResultSet rs = pstmt.getGeneratedKeys();
                rs.next();
                // The ID is written back so callers holding this object see the new key.
                user.setUserID(rs.getInt(1));
                rs.close();
                rs = null;

            } else {

                //HISTORY - Criar o histórico do registro antes de atualizar
                connSQL.setAutoCommit(false);
                // The field user was assigned from the argument above, so saveHistory copies this
                // user's current row before the update changes it. Both statements share the
                // transaction committed below.
                saveHistory(connSQL);

                // An update always clears EXPIRATION_DATE and restamps MODIFIED_DATE and
                // MODIFIED_BY.
                strCommand = "UPDATE JETL_T_USER SET LOGIN = ?, FULL_NAME = ?, FG_ATV = ?, PASSWORD = ?, COMPANY_ID = ?, COMPANY_SECTOR_ID = ?, ADDRESS = ?, MODIFIED_DATE = ?, MODIFIED_BY = ?, PROFILE_ID = ?, EMAIL = ?, INTERVAL_DAYS_TO_EXPIRE = ?, LOGIN_OFFLINE = ?, EXPIRATION_DATE = NULL, ACCESS_TOKEN = ? WHERE USER_ID = ?";

                logger.debug(JiangUtilsV2.messageFormat("13.4", strCommand));

                connSQL.setAutoCommit(false);
                startTime = System.currentTimeMillis();
                pstmt = connSQL.prepareStatement(strCommand);
                pstmt.setString(1, user.getLogin());
                pstmt.setString(2, user.getFullName());
                pstmt.setString(3, user.getFgAtv());
                pstmt.setString(4, launcherJETL.getEncryptDecrypt().encrypt(user.getPassword()));
                pstmt.setInt(5, user.getCompanyID());
                pstmt.setInt(6, user.getCompanySectorID());
                pstmt.setString(7, user.getAddress());
                pstmt.setTimestamp(8, new java.sql.Timestamp(System.currentTimeMillis()));
                pstmt.setString(9, strUserName);
                pstmt.setInt(10, user.getProfileID());
                pstmt.setString(11, user.getEmail());
                pstmt.setInt(12, user.getIntervalDaysToExpire());
                pstmt.setString(13, user.getLoginOffline());
                pstmt.setString(14, user.getAccessToken());
                pstmt.setInt(15, user.getUserID());
                pstmt.execute();
            }

            connSQL.commit();
            endTime = System.currentTimeMillis();
            // Measured from just before the statement was prepared through the commit, so commit
            // time is included.
            elapsed = endTime - startTime;

            logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));

            pstmt.close();

            // JDBC treats close on an already closed connection as a no-op, so the second close
            // made by try-with-resources does no harm.
            connSQL.close();

            logger.debug(JiangUtilsV2.messageFormat("13.6"));

        } catch (Exception ex) {
            logger.error(JiangUtilsV2.messageFormat("1.32", ex.toString()));
            user.setMessage(ex.toString());
        }

        return user;

    }

    /**
     * Copies the current JETL_T_USER row for the field user's ID into JETL_H_USER, with
     * MODIFIED_DATE set to now and MODIFIED_BY set to strUserName. All other columns are copied as
     * stored, including the encrypted password. The caller owns the transaction, because nothing
     * is committed here. If no row has that ID, nothing is inserted. Callers must assign the field
     * user before calling.
     */
    public void saveHistory(java.sql.Connection connSQL) throws Exception {

        strCommand = "INSERT INTO JETL_H_USER (USER_ID, LOGIN, FULL_NAME, FG_ATV, PASSWORD, COMPANY_ID, COMPANY_SECTOR_ID, ADDRESS, CREATED_DATE, CREATED_BY, MODIFIED_DATE, MODIFIED_BY, PROFILE_ID, EMAIL, INTERVAL_DAYS_TO_EXPIRE, EXPIRATION_DATE, LOGIN_OFFLINE, ACCESS_TOKEN) " +
                     "SELECT USER_ID, LOGIN, FULL_NAME, FG_ATV, PASSWORD, COMPANY_ID, COMPANY_SECTOR_ID, ADDRESS, CREATED_DATE, CREATED_BY, ?, ?, PROFILE_ID, EMAIL, INTERVAL_DAYS_TO_EXPIRE, EXPIRATION_DATE, LOGIN_OFFLINE, ACCESS_TOKEN " +
                     "FROM JETL_T_USER " +
                     "WHERE USER_ID = ?";

        logger.debug(JiangUtilsV2.messageFormat("13.4", strCommand));

        PreparedStatement pstmt;

        pstmt = connSQL.prepareStatement(strCommand);
        pstmt.setTimestamp(1, new java.sql.Timestamp(System.currentTimeMillis()));
        pstmt.setString(2, strUserName);
        pstmt.setInt(3, user.getUserID());
        startTime = System.currentTimeMillis();
        pstmt.execute();
        endTime = System.currentTimeMillis();
        elapsed = endTime - startTime;

        logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));

        pstmt.close();
    }

    /**
     * Returns every user ordered by full name, with no row limit, as a JSON array. The password is
     * returned as stored, without decryption. If an exception occurs, it is logged and whatever
     * rows were read so far are serialised, which is "[]" if the query itself failed.
     */
    public String getAllJSON() {

        String strReturn = "";
        LinkedList<User> lstUser = new LinkedList<User>();

        try (java.sql.Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE); ) {

            ResultSet rsConexao;
            Statement stmt;
            connSQL.setAutoCommit(false);
            stmt = connSQL.createStatement();

            String strSQL = "SELECT A.USER_ID, A.LOGIN, A.FULL_NAME, A.FG_ATV, A.PASSWORD, A.COMPANY_ID, E.SHDESC COMPANY"
                + ", A.COMPANY_SECTOR_ID, F.SHDESC COMPANY_SECTOR, A.ADDRESS, A.PROFILE_ID, D.PROFILE_NAME PROFILE, A.EMAIL, A.INTERVAL_DAYS_TO_EXPIRE, A.EXPIRATION_DATE, A.LOGIN_OFFLINE, A.ACCESS_TOKEN"
                + ", A.CREATED_DATE, A.CREATED_BY, A.MODIFIED_DATE, A.MODIFIED_BY, B.FULL_NAME CREATED_BY_FULL_NAME, C.FULL_NAME MODIFIED_BY_FULL_NAME "
                + "FROM JETL_T_USER A LEFT OUTER JOIN JETL_T_USER B ON A.CREATED_BY = B.LOGIN "
                + "LEFT OUTER JOIN JETL_T_USER C ON A.MODIFIED_BY = C.LOGIN "
                + "LEFT OUTER JOIN JETL_T_PROFILE D ON A.PROFILE_ID = D.PROFILE_ID "
                + "LEFT OUTER JOIN JETL_R_COMPANY E ON A.COMPANY_ID = E.COMPANY_ID "
                + "LEFT OUTER JOIN JETL_R_COMPANY_SECTOR F ON A.COMPANY_SECTOR_ID = F.COMPANY_SECTOR_ID "
                + "WHERE 1=1 ORDER BY A.FULL_NAME";
            rsConexao = stmt.executeQuery(strSQL); //Executa SQL definido em 'strSQL'
            while (rsConexao.next()) {

                // A local variable shadows the field, so the field keeps whatever login or save
                // last assigned.
                User user = new User();

                user.setUserID(rsConexao.getInt("USER_ID"));
                user.setLogin(rsConexao.getString("LOGIN"));
                user.setFullName(rsConexao.getString("FULL_NAME"));
                user.setFgAtv(rsConexao.getString("FG_ATV"));
                user.setPassword(rsConexao.getString("PASSWORD"));
                user.setCompanyID(rsConexao.getInt("COMPANY_ID"));
                user.setCompany(rsConexao.getString("COMPANY"));
                user.setCompanySectorID(rsConexao.getInt("COMPANY_SECTOR_ID"));
                user.setCompanySector(rsConexao.getString("COMPANY_SECTOR"));
                user.setAddress(rsConexao.getString("ADDRESS"));
                user.setProfileID(rsConexao.getInt("PROFILE_ID"));
                user.setProfileName(rsConexao.getString("PROFILE"));
                user.setEmail(rsConexao.getString("EMAIL"));
                user.setIntervalDaysToExpire(rsConexao.getInt("INTERVAL_DAYS_TO_EXPIRE"));
                user.setExpirationDate(rsConexao.getDate("EXPIRATION_DATE"));
                // An empty or NULL LOGIN_OFFLINE is reported as "Y".
                user.setLoginOffline(rsConexao.getString("LOGIN_OFFLINE") != null && !rsConexao.getString("LOGIN_OFFLINE").equals("") ? rsConexao.getString("LOGIN_OFFLINE") : "Y");
                user.setAccessToken(rsConexao.getString("ACCESS_TOKEN") == null ? "" : rsConexao.getString("ACCESS_TOKEN"));
                user.setCreatedDate(rsConexao.getTimestamp("CREATED_DATE"));
                user.setCreatedBy(rsConexao.getString("CREATED_BY"));
                user.setCreatedByFullName(rsConexao.getString("CREATED_BY_FULL_NAME") != null && !rsConexao.getString("CREATED_BY_FULL_NAME").equals("") ? rsConexao.getString("CREATED_BY_FULL_NAME") : rsConexao.getString("CREATED_BY"));
                user.setModifiedDate(rsConexao.getTimestamp("MODIFIED_DATE"));
                user.setModifiedBy(rsConexao.getString("MODIFIED_BY"));
                user.setModifiedByFullName(rsConexao.getString("MODIFIED_BY_FULL_NAME") != null && !rsConexao.getString("MODIFIED_BY_FULL_NAME").equals("") ? rsConexao.getString("MODIFIED_BY_FULL_NAME") : rsConexao.getString("MODIFIED_BY"));

                lstUser.add(user);
            }
            rsConexao.close();
            rsConexao = null;
            stmt.close();
            stmt = null;

        } catch (Exception ex) {
            logger.error("Error - " + ex.toString());
        }

        strReturn = gson.toJson(lstUser);

        return strReturn;

    }

    /**
     * Filters users and returns up to maxRecords of them as JSON. A non-empty modifiedDate
     * switches the source to the history table JETL_H_USER. Recognised keys are userID (exact
     * match), userLogin, userFullName and userFgAtv (substring LIKE), and modifiedDate (exact
     * timestamp). Errors are logged and yield the rows read so far.
     */
    public String getByFilterJSON(LinkedHashMap mapJsonObj) {

        String strReturn = "";
        LinkedList<User> lstUser = new LinkedList<User>();

        try (java.sql.Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE); ) {

            ResultSet rsConexao;
            PreparedStatement pstmt;
            connSQL.setAutoCommit(false);
            String strSQL = "";
            if (mapJsonObj.get("modifiedDate") != null && !mapJsonObj.get("modifiedDate").toString().equals("") ) //HISTORY TABLE
                strSQL = "SELECT A.USER_ID, A.LOGIN, A.FULL_NAME, A.FG_ATV, A.PASSWORD, A.COMPANY_ID, E.SHDESC COMPANY, A.COMPANY_SECTOR_ID, F.SHDESC COMPANY_SECTOR"
                + ", A.ADDRESS, A.PROFILE_ID, D.PROFILE_NAME PROFILE, A.EMAIL, A.INTERVAL_DAYS_TO_EXPIRE, A.EXPIRATION_DATE, A.LOGIN_OFFLINE, A.ACCESS_TOKEN"
                + ", A.CREATED_DATE, A.CREATED_BY, A.MODIFIED_DATE, A.MODIFIED_BY, B.FULL_NAME CREATED_BY_FULL_NAME, C.FULL_NAME MODIFIED_BY_FULL_NAME "
                + "FROM JETL_H_USER A LEFT OUTER JOIN JETL_T_USER B ON A.CREATED_BY = B.LOGIN "
                + "LEFT OUTER JOIN JETL_T_USER C ON A.MODIFIED_BY = C.LOGIN "
                + "LEFT OUTER JOIN JETL_T_PROFILE D ON A.PROFILE_ID = D.PROFILE_ID "
                + "LEFT OUTER JOIN JETL_R_COMPANY E ON A.COMPANY_ID = E.COMPANY_ID "
                + "LEFT OUTER JOIN JETL_R_COMPANY_SECTOR F ON A.COMPANY_SECTOR_ID = F.COMPANY_SECTOR_ID "
                + "WHERE 1=1 ";
            else
            strSQL = "SELECT A.USER_ID, A.LOGIN, A.FULL_NAME, A.FG_ATV, A.PASSWORD, A.COMPANY_ID, E.SHDESC COMPANY, A.COMPANY_SECTOR_ID, F.SHDESC COMPANY_SECTOR"
                + ", A.ADDRESS, A.PROFILE_ID, D.PROFILE_NAME PROFILE, A.EMAIL, A.INTERVAL_DAYS_TO_EXPIRE, A.EXPIRATION_DATE, A.LOGIN_OFFLINE, A.ACCESS_TOKEN"
                + ", A.CREATED_DATE, A.CREATED_BY, A.MODIFIED_DATE, A.MODIFIED_BY, B.FULL_NAME CREATED_BY_FULL_NAME, C.FULL_NAME MODIFIED_BY_FULL_NAME "
                + "FROM JETL_T_USER A LEFT OUTER JOIN JETL_T_USER B ON A.CREATED_BY = B.LOGIN "
                + "LEFT OUTER JOIN JETL_T_USER C ON A.MODIFIED_BY = C.LOGIN "
                + "LEFT OUTER JOIN JETL_T_PROFILE D ON A.PROFILE_ID = D.PROFILE_ID "
                + "LEFT OUTER JOIN JETL_R_COMPANY E ON A.COMPANY_ID = E.COMPANY_ID "
                + "LEFT OUTER JOIN JETL_R_COMPANY_SECTOR F ON A.COMPANY_SECTOR_ID = F.COMPANY_SECTOR_ID "
                + "WHERE 1=1 ";                

            // The SQL conditions and the bindings below walk the same keySet with the same tests,
            // so the placeholder order matches. Example: {userLogin:"ad", userFgAtv:"S"} gives
            // "AND A.LOGIN LIKE ? AND A.FG_ATV LIKE ?", bound to "%ad%" and "%S%". The two loops
            // must keep identical conditions, or the indexes shift.
            for (Object strKeyJson : mapJsonObj.keySet()) {
                if (mapJsonObj.get(strKeyJson) != null && !mapJsonObj.get(strKeyJson).toString().equals("")) {
                    if (strKeyJson.toString().equals("userID")) {
                        strSQL += " AND A.USER_ID = ?";
                    } else if (strKeyJson.toString().equals("userLogin")) {
                        strSQL += " AND A.LOGIN LIKE ?";
                    } else if (strKeyJson.toString().equals("userFullName")) {
                        strSQL += " AND A.FULL_NAME LIKE ?";
                    } else if (strKeyJson.toString().equals("userFgAtv")) {
                        strSQL += " AND A.FG_ATV LIKE ?";
                    } else if (strKeyJson.toString().equals("modifiedDate")) {
                        strSQL += " AND A.MODIFIED_DATE = ?";
                    }
                }
            }

            // With maxRecords 100 the database returns at most 100 rows.
            strSQL += " LIMIT " + maxRecords;

            pstmt = connSQL.prepareStatement(strSQL);
            int countParameters = 1;
            for (Object strKeyJson : mapJsonObj.keySet()) {
                if (mapJsonObj.get(strKeyJson) != null && !mapJsonObj.get(strKeyJson).toString().equals("")) {
                    if (strKeyJson.toString().equals("userID")) {
                        pstmt.setInt(countParameters, Integer.parseInt(mapJsonObj.get(strKeyJson).toString()));
                        countParameters += 1;
                    } else if (strKeyJson.toString().equals("userLogin")) {
                        pstmt.setString(countParameters, "%" + mapJsonObj.get(strKeyJson).toString() + "%");
                        countParameters += 1;
                    } else if (strKeyJson.toString().equals("userFullName")) {
                        pstmt.setString(countParameters, "%" + mapJsonObj.get(strKeyJson).toString() + "%");
                        countParameters += 1;
                    } else if (strKeyJson.toString().equals("userFgAtv")) {
                        pstmt.setString(countParameters, "%" + mapJsonObj.get(strKeyJson).toString() + "%");
                        countParameters += 1;
                    } else if (strKeyJson.toString().equals("modifiedDate")) {
                        // modifiedDate must be "yyyy-MM-dd HH:mm:ss" and matches MODIFIED_DATE
                        // exactly. Text that cannot be parsed throws and reaches the catch.
                        java.sql.Timestamp dateModifiedDate = new java.sql.Timestamp(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(mapJsonObj.get(strKeyJson).toString()).getTime());
                        pstmt.setTimestamp(countParameters, dateModifiedDate);
                        countParameters += 1;
                    }
                }
            }
            rsConexao = pstmt.executeQuery(); //Executa SQL definido em 'strSQL'

            int countRecords = 0;
            while (rsConexao.next()) {

                User user = new User();

                user.setUserID(rsConexao.getInt("USER_ID"));
                // Unlike getAllJSON, NULL text columns become empty strings here.
                user.setLogin(rsConexao.getString("LOGIN") == null ? "" : rsConexao.getString("LOGIN") );
                user.setFullName(rsConexao.getString("FULL_NAME") == null ? "" : rsConexao.getString("FULL_NAME") );
                user.setFgAtv(rsConexao.getString("FG_ATV") == null ? "" : rsConexao.getString("FG_ATV") );
                user.setPassword(rsConexao.getString("PASSWORD") == null ? "" : rsConexao.getString("PASSWORD") );
                user.setCompanyID(rsConexao.getInt("COMPANY_ID"));
                user.setCompany(rsConexao.getString("COMPANY") == null ? "" : rsConexao.getString("COMPANY") );
                user.setCompanySectorID(rsConexao.getInt("COMPANY_SECTOR_ID"));
                user.setCompanySector(rsConexao.getString("COMPANY_SECTOR") == null ? "" : rsConexao.getString("COMPANY_SECTOR") );
                user.setAddress(rsConexao.getString("ADDRESS") == null ? "" : rsConexao.getString("ADDRESS") );
                user.setProfileID(rsConexao.getInt("PROFILE_ID"));
                user.setProfileName(rsConexao.getString("PROFILE") == null ? "" : rsConexao.getString("PROFILE") );
                user.setEmail(rsConexao.getString("EMAIL") == null ? "" : rsConexao.getString("EMAIL") );
                user.setIntervalDaysToExpire(rsConexao.getInt("INTERVAL_DAYS_TO_EXPIRE"));
                user.setExpirationDate(rsConexao.getTimestamp("EXPIRATION_DATE"));
                user.setLoginOffline(rsConexao.getString("LOGIN_OFFLINE") != null && !rsConexao.getString("LOGIN_OFFLINE").equals("") ? rsConexao.getString("LOGIN_OFFLINE") : "Y");
                user.setAccessToken(rsConexao.getString("ACCESS_TOKEN") == null ? "" : rsConexao.getString("ACCESS_TOKEN"));
                user.setCreatedDate(rsConexao.getTimestamp("CREATED_DATE"));
                user.setCreatedBy(rsConexao.getString("CREATED_BY"));
                user.setCreatedByFullName(rsConexao.getString("CREATED_BY_FULL_NAME") != null && !rsConexao.getString("CREATED_BY_FULL_NAME").equals("") ? rsConexao.getString("CREATED_BY_FULL_NAME") : rsConexao.getString("CREATED_BY"));
                user.setModifiedDate(rsConexao.getTimestamp("MODIFIED_DATE"));
                user.setModifiedBy(rsConexao.getString("MODIFIED_BY"));
                user.setModifiedByFullName(rsConexao.getString("MODIFIED_BY_FULL_NAME") != null && !rsConexao.getString("MODIFIED_BY_FULL_NAME").equals("") ? rsConexao.getString("MODIFIED_BY_FULL_NAME") : rsConexao.getString("MODIFIED_BY"));

                lstUser.add(user);

                countRecords += 1;
                // Stops once the count passes maxRecords.
                if (countRecords > maxRecords)
                    break;
            }
            rsConexao.close();
            rsConexao = null;
            pstmt.close();
            pstmt = null;

        } catch (Exception ex) {
            logger.error("Error - " + ex.toString());
        }

        strReturn = gson.toJson(lstUser);

        return strReturn;

    }

    /**
     * Looks up a user by userID and sets an encrypted token built from ID, login, full name and
     * the current time. The token is returned on the User but not stored here, so the caller must
     * save it. Without a userID key, every user is read ordered by full name and each row
     * overwrites the same object, so the last row read is the one used. A user that is not found
     * keeps ID 0 and gets no token.
     */
    public User generateAccessToken(LinkedHashMap mapJsonObj) {

        User user = new User();

        try (java.sql.Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE); ) {

            ResultSet rsConexao;
            PreparedStatement pstmt;
            connSQL.setAutoCommit(false);
            String strSQL = "";
            strSQL = "SELECT A.USER_ID, A.LOGIN, A.FULL_NAME FROM JETL_T_USER A WHERE 1=1 ";

            for (Object strKeyJson : mapJsonObj.keySet()) {
                if (mapJsonObj.get(strKeyJson) != null && !mapJsonObj.get(strKeyJson).toString().equals("")) {
                    if (strKeyJson.toString().equals("userID")) {
                        strSQL += " AND A.USER_ID = ?";
                    }
                }
            }

            strSQL += " ORDER BY A.FULL_NAME";

            pstmt = connSQL.prepareStatement(strSQL);
            int countParameters = 1;
            for (Object strKeyJson : mapJsonObj.keySet()) {
                if (mapJsonObj.get(strKeyJson) != null && !mapJsonObj.get(strKeyJson).toString().equals("")) {
                    if (strKeyJson.toString().equals("userID")) {
                        pstmt.setInt(countParameters, Integer.parseInt(mapJsonObj.get(strKeyJson).toString()));
                        countParameters += 1;
                    }
                }
            }
            rsConexao = pstmt.executeQuery(); //Executa SQL definido em 'strSQL'

            int countRecords = 0;
            while (rsConexao.next()) {

                user.setUserID(rsConexao.getInt("USER_ID"));
                user.setLogin(rsConexao.getString("LOGIN") == null ? "" : rsConexao.getString("LOGIN") );
                user.setFullName(rsConexao.getString("FULL_NAME") == null ? "" : rsConexao.getString("FULL_NAME") );

                countRecords += 1;
                if (countRecords > maxRecords)
                    break;
            }

            rsConexao.close();
            rsConexao = null;
            pstmt.close();
            pstmt = null;

            // A zero ID means no row matched, so no token is built.
            if (user.getUserID() > 0) {
                //Gerar um token com base em ID, Login, Nome Completo e Data/Hora Atual
                try {
                    // The timestamp is cut to whole seconds, so two tokens built for the same user
                    // within one second are identical.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    user.setAccessToken(launcherJETL.getEncryptDecrypt().encrypt(
                        user.getUserID() + "||" +
                        user.getLogin() + "||" +
                        user.getFullName() + "||" +
                        sdf.format(System.currentTimeMillis())));
                } catch (Exception ex) {
                    user.setMessage(ex.toString());
                }
            }

        } catch (Exception ex) {
            logger.error("Error - " + ex.toString());
        }

        return user;

    }

    /**
     * Builds a User from request keys and saves it. userID, userLogin, userFullName, userFgAtv,
     * userPassword and modifiedBy are read without null checks. When userPasswordChanged is
     * non-empty and not "false", userPassword is the new plain password. Otherwise it is the
     * stored encrypted value, as returned by the list methods. That value is decrypted here so
     * save can encrypt it again, which keeps the stored password unchanged.
     */
    public User save(LinkedHashMap<?, ?> mapJsonObj) {

        user = new User();

        user.setUserID(Integer.parseInt(mapJsonObj.get("userID").toString()));
        user.setLogin(mapJsonObj.get("userLogin").toString());
        user.setFullName(mapJsonObj.get("userFullName").toString());
        user.setFgAtv(mapJsonObj.get("userFgAtv").toString());
        try {
        if (mapJsonObj.get("userPasswordChanged") != null && !mapJsonObj.get("userPasswordChanged").toString().equals("") && !mapJsonObj.get("userPasswordChanged").toString().equals("false") ) {
            user.setPassword(mapJsonObj.get("userPassword").toString());
        }else{
            user.setPassword(launcherJETL.getEncryptDecrypt().decrypt(mapJsonObj.get("userPassword").toString()));
        }
        }catch(Exception ex){
            user.setMessage(ex.toString());
            return user;
        }
        // Missing or empty numeric keys default to 0, which for userID is not read here but
        // decides insert or update in save.
        user.setCompanyID(Integer.parseInt(((mapJsonObj.get("userCompanyID") != null && !mapJsonObj.get("userCompanyID").equals("")) ? mapJsonObj.get("userCompanyID").toString() : "0")));
        user.setCompanySectorID(Integer.parseInt(((mapJsonObj.get("userCompanySectorID") != null && !mapJsonObj.get("userCompanySectorID").equals("")) ? mapJsonObj.get("userCompanySectorID").toString() : "0")));
        user.setAddress(mapJsonObj.get("userAddress") != null && !mapJsonObj.get("userAddress").equals("") ? mapJsonObj.get("userAddress").toString() : "");
        user.setProfileID(Integer.parseInt(((mapJsonObj.get("userProfileID") != null && !mapJsonObj.get("userProfileID").equals("")) ? mapJsonObj.get("userProfileID").toString() : "0")));
        user.setEmail(mapJsonObj.get("userEmail") != null && !mapJsonObj.get("userEmail").equals("") ? mapJsonObj.get("userEmail").toString() : "");
        user.setIntervalDaysToExpire(Integer.parseInt(((mapJsonObj.get("userIntervalDaysToExpire") != null && !mapJsonObj.get("userIntervalDaysToExpire").equals("")) ? mapJsonObj.get("userIntervalDaysToExpire").toString() : "0")));
        // LOGIN_OFFLINE defaults to "Y", matching how the list methods report an empty value.
        user.setLoginOffline(mapJsonObj.get("userLoginOffline") != null && !mapJsonObj.get("userLoginOffline").equals("") ? mapJsonObj.get("userLoginOffline").toString() : "Y");
        user.setAccessToken(mapJsonObj.get("userAccessToken") != null ? mapJsonObj.get("userAccessToken").toString() : "");
        // modifiedBy is set on the object, but save(User) writes strUserName as the author.
        user.setModifiedBy(mapJsonObj.get("modifiedBy").toString());

        user = save(user);

        return user;

    }

    /**
     * Deletes one or more users and returns a JSON list of the User objects processed. IDs come
     * from the arrUserID JSON array, whose json-simple integers are Long values, hence the cast,
     * or else from a single userID. Each user's row is copied to history and then deleted, with a
     * commit per user, so deletions already made stay committed if a later one fails. A duplicate
     * ID finds no row the second time, so neither history nor delete affects anything.
     */
    public String delete(LinkedHashMap mapJsonObj) {

        String strReturn = "";

        ArrayList<User> lstUserResult = new ArrayList<User>();

        ArrayList<Integer> arrUserID = new ArrayList<Integer>();
        if (mapJsonObj.containsKey("arrUserID")) {
            JSONArray jsonArrayTmp = (JSONArray)mapJsonObj.get("arrUserID");
            for (int i = 0; i < jsonArrayTmp.size(); i++)
                arrUserID.add(((Long) jsonArrayTmp.get(i)).intValue());
        } else
            arrUserID.add(Integer.parseInt(mapJsonObj.get("userID").toString()));

        try (java.sql.Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE); ) {

            for (int userCount = 0; userCount < arrUserID.size(); userCount++) {

                // The field is assigned so that saveHistory copies this ID's row.
                user = new User();

                user.setUserID(arrUserID.get(userCount));

                PreparedStatement pstmt;
                connSQL.setAutoCommit(false);

                //HISTORY
                saveHistory(connSQL);

                strCommand = "DELETE FROM JETL_T_USER WHERE USER_ID = ?";

                logger.debug(JiangUtilsV2.messageFormat("13.4", strCommand));

                pstmt = connSQL.prepareStatement(strCommand);
                pstmt.setInt(1, user.getUserID());
                startTime = System.currentTimeMillis();
                pstmt.execute();
                endTime = System.currentTimeMillis();
                elapsed = endTime - startTime;

                logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));

                pstmt.close();

                logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));

                startTime = System.currentTimeMillis();
                // One commit per user covers its history copy and its delete.
                connSQL.commit();
                endTime = System.currentTimeMillis();
                elapsed = endTime - startTime;

                logger.info(JiangUtilsV2.messageFormat("13.5", JiangUtilsV2.formatDuration(elapsed)));

                // Closing an already closed statement is a no-op in JDBC.
                pstmt.close();

                logger.debug(JiangUtilsV2.messageFormat("13.6"));

                lstUserResult.add(user);
            }

            if (connSQL != null && !connSQL.isClosed())
                connSQL.close();

        } catch (Exception ex) {
            logger.error("Error - " + ex.toString());
            // If the failure happened before the loop, the field still holds the user from any
            // earlier call on this instance, and that object gets the message. Only a fresh
            // instance creates a new User here.
            if (user == null)
                user = new User();
            user.setMessage(ex.toString());
            lstUserResult.add(user);
        }

        strReturn = gson.toJson(lstUserResult);

        return strReturn;

    }
    
    //Consultar Histórico Modificação baseado no User ID
    public String getModificationHistoryJSON(LinkedHashMap mapJsonObj) {
        
        // Returns the history rows for userID, newest first, limited to maxRows, as JSON. Both
        // keys are required, and a non-numeric maxRows throws before the query. Example: maxRows 5
        // returns the five most recent copies, and 0 returns "[]".
        String strReturn = "";
        
        LinkedList<UserModificationHistory> lstUserHistoryModification = new LinkedList<UserModificationHistory>();
        
        try (java.sql.Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE); ) {
            
            ResultSet rsConexao;
            PreparedStatement pstmt;
            connSQL.setAutoCommit(false);

            String strSQL = "SELECT A.USER_ID ID, A.LOGIN NAME," +
                "A.CREATED_DATE, A.CREATED_BY, A.MODIFIED_DATE, A.MODIFIED_BY, B.FULL_NAME CREATED_BY_FULL_NAME, C.FULL_NAME MODIFIED_BY_FULL_NAME " +                
                "FROM JETL_H_USER A " +
                "LEFT OUTER JOIN JETL_T_USER B ON A.CREATED_BY = B.LOGIN " +
                "LEFT OUTER JOIN JETL_T_USER C ON A.MODIFIED_BY = C.LOGIN " +                
                "WHERE A.USER_ID = ? ORDER BY A.MODIFIED_DATE DESC";
            pstmt = connSQL.prepareStatement(strSQL);
            int countParameters = 1;
            pstmt.setString(countParameters, mapJsonObj.get("userID").toString() );
            int maxRows = Integer.parseInt(mapJsonObj.get("maxRows").toString());
            rsConexao = pstmt.executeQuery(); //Executa SQL definido em 'strSQL'
            // next() is called before the size test, so one extra row is fetched but not added
            // once the limit is reached.
            while (rsConexao.next() && lstUserHistoryModification.size() < maxRows) {
                
                UserModificationHistory userModificationHistory = new UserModificationHistory();
                userModificationHistory.setUserID(rsConexao.getInt("ID"));
                userModificationHistory.setLogin(rsConexao.getString("NAME"));                
                userModificationHistory.setCreatedDate(rsConexao.getTimestamp("CREATED_DATE"));
                userModificationHistory.setCreatedBy(rsConexao.getString("CREATED_BY"));
                // Unlike the other readers, only a NULL full name falls back to the login. An
                // empty string is kept as it is.
                userModificationHistory.setCreatedByFullName(rsConexao.getString("CREATED_BY_FULL_NAME") != null ? rsConexao.getString("CREATED_BY_FULL_NAME") : rsConexao.getString("CREATED_BY"));
                userModificationHistory.setModifiedDate(rsConexao.getTimestamp("MODIFIED_DATE"));
                userModificationHistory.setModifiedBy(rsConexao.getString("MODIFIED_BY"));
                userModificationHistory.setModifiedByFullName(rsConexao.getString("MODIFIED_BY_FULL_NAME") != null ? rsConexao.getString("MODIFIED_BY_FULL_NAME") : rsConexao.getString("MODIFIED_BY"));
                lstUserHistoryModification.add(userModificationHistory);
            }
            
            rsConexao.close();
            rsConexao = null;
            pstmt.close();
            pstmt = null;
        } catch (Exception ex) {
            logger.error("Error - " + ex.toString());
        }
        
        strReturn = gson.toJson(lstUserHistoryModification);
        
        return strReturn;
        
    }



}
