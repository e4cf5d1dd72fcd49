/*
 * Reads and writes deploy records through JDBC and returns them either as Deploy objects or as
 * Gson JSON arrays. Each public method opens its own connection through jUtils. Every save or
 * delete afterwards asks a core engine, over a TCP socket, to reload its menu through reloadMenu.
 * Updates and deletes first call saveHistory, which copies the live row of JETL_T_DEPLOY into
 * JETL_H_DEPLOY inside the same transaction, so the shared field deploy must already hold the
 * target ID. Errors are logged and then either put on the returned Deploy's message or answered
 * with whatever list was built so far.
 */
package com.alnora.etl.dao;

import static com.alnora.etl.common.JiangUtilsV2.formatDuration;
import static com.alnora.etl.common.JiangUtilsV2.messageFormat;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.alnora.etl.client.desktop.common.JiangUtils;
import com.alnora.etl.common.JiangConstants;
import com.alnora.etl.common.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.UnknownHostException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import org.json.simple.JSONArray;

/**
 * Keeps per-call working state in instance fields (current deploy, last SQL text, timing values),
 * so each method overwrites what an earlier call left behind, and saveHistory reads the deploy
 * that its caller set.
 */
public class DeployDAO {
    
    /*
    +*************************************************************************************************
    | VARIAVEIS E OBJETOS GLOBAIS
    +*************************************************************************************************
    */
    
    HashMap<String, String> mapConnection = null;
    /**
     * Default login, replaced by the constructor argument; it is written into CREATED_BY and
     * MODIFIED_BY and is sent to the core engine during the menu reload.
     */
    String strUserName = "JETL";
    String strHomeDir = "";
    Logger logger = new Logger();
    String strCommand;
    /**
     * Timing values shared by every method; saveHistory overwrites them, which is why save and
     * delete set startTime again after calling it.
     */
    long startTime, endTime, elapsed;
    /**
     * Record currently being saved or deleted; saveHistory takes the ID from here, so callers
     * assign it before calling saveHistory.
     */
    Deploy deploy;
    JiangUtils jUtils;
    String strMessage = "";
    /**
     * Every JSON string this class returns is built with this instance, so Date fields such as
     * createdDate are serialized with this pattern, including milliseconds and a zone offset.
     */
    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX").create();
    
    String strServidor = "localhost";
    String strPort = "4444";    
    int intBlnJobDetail = 0;
    
    /*
    +*************************************************************************************************
    | PROPRIEDADES DE CONFIGURACAO
    +*************************************************************************************************
    */
    int maxRecords = Integer.parseInt("100"); 
    
    /*
    +*************************************************************************************************
    | CONSTRUTOR
    +*************************************************************************************************
    */
    
    public DeployDAO(HashMap<String, String> _mapConnection, String _strUserName) {
        
        // Every later getConnection call in this class reads homeDir from this same map.
        mapConnection = _mapConnection;
        strUserName = _strUserName;
        
        jUtils = new JiangUtils(mapConnection, strUserName, true, mapConnection.get("homeDir"), false);
        
        // PEGANDO DADOS PADROES DA CONFIGURACAO
        strServidor = mapConnection.get("jetl-core-hostname");
        // If the map lacks this key the port is null, and Integer.parseInt inside reloadMenu then
        // throws, so the menu reload fails and returns false.
        strPort = mapConnection.get("porta");
        
    }
    
    /**
     * Metodo para gravar Deployes de Tarefa na base
     *
     * @param _deploy
     * 
     * @return Deploy
     */
    public Deploy save(Deploy _deploy) {
        
        // Stored in the field before anything else because saveHistory, called in the update
        // branch, reads the ID from this field.
        deploy = _deploy;
        
        // Try-with-resources closes the connection even on failure; the explicit close further
        // down is a second close, which JDBC treats as a no-op.
        try (java.sql.Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE)){
            
            logger.debug(messageFormat("13.1")); // OPENING connection
            // Turns off auto-commit so that the history copy and the update, or the insert, are
            // committed together by the single commit after the branch.
            connSQL.setAutoCommit(false);
            
            PreparedStatement pstmt;
            
            // An ID of 0 marks a new record, which is inserted and its generated key read back;
            // any other ID archives the live row and then updates it. Example: saving with
            // deployID 0 returns the deploy carrying the new key, say 17, and a later save with 17
            // updates that row.
            if(deploy.getDeployID() == 0) {
                
                strCommand = "INSERT INTO JETL_T_DEPLOY (DEPLOY_NAME, DEPLOY_TYPE_ID, CONNECTION_ID, ARTIFACTS, DEPLOY_LABEL, SKIP_ERROR, CREATED_DATE, CREATED_BY, MODIFIED_DATE, MODIFIED_BY) VALUES ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
                
                logger.debug(messageFormat("13.4", strCommand)); // EXECUTANDO O COMANDO SQL
                connSQL.setAutoCommit(false);
                
                startTime = System.currentTimeMillis();
                
                // Naming the DEPLOY_ID column lets the driver return the key the database
                // generated for the new row.
                pstmt = connSQL.prepareStatement(strCommand, new String[]{"DEPLOY_ID"});
                pstmt.setString(1, deploy.getDeployName());
                pstmt.setInt(2, deploy.getDeployTypeID());
                pstmt.setInt(3, deploy.getConnectionID());
                pstmt.setString(4, deploy.getArtifacts());
                pstmt.setString(5, deploy.getDeployLabel());
                pstmt.setString(6, deploy.getSkipError());
                // Creation and modification time are both set to the current time, with the
                // current user as both authors.
                pstmt.setTimestamp(7, new java.sql.Timestamp(System.currentTimeMillis()));
                pstmt.setString(8, strUserName);
                pstmt.setTimestamp(9, new java.sql.Timestamp(System.currentTimeMillis()));
                pstmt.setString(10, strUserName);
                pstmt.execute();
                
                ResultSet rs = pstmt.getGeneratedKeys();
                // Assumes the insert produced one key row; the key is written back into the deploy
                // so the caller sees the new ID.
                rs.next();
                
                deploy.setDeployID(rs.getInt(1));
                
                rs.close();
                rs = null;
                
            } else {
                
                // COPIANDO O Deploy ANTIGO PARA A TABELA DE HISTORICO
                saveHistory(connSQL);
                
                // GRAVANDO O NOVO Deploy DA TAREFA
                strCommand = "UPDATE JETL_T_DEPLOY SET DEPLOY_NAME = ?, DEPLOY_TYPE_ID = ?, CONNECTION_ID = ?, ARTIFACTS = ?, DEPLOY_LABEL = ?, SKIP_ERROR = ?, MODIFIED_DATE = ?, MODIFIED_BY = ? WHERE DEPLOY_ID = ?";
                
                logger.debug(messageFormat("13.4", strCommand)); // EXECUTANDO O COMANDO SQL
                connSQL.setAutoCommit(false);
                
                startTime = System.currentTimeMillis();
                
                // CREATED_DATE and CREATED_BY are not in the SET list, so the original creator
                // stays; MODIFIED_BY comes from strUserName, not from the deploy's modifiedBy.
                pstmt = connSQL.prepareStatement(strCommand);
                pstmt.setString(1, deploy.getDeployName());
                pstmt.setInt(2, deploy.getDeployTypeID());
                pstmt.setInt(3, deploy.getConnectionID());
                pstmt.setString(4, deploy.getArtifacts());
                pstmt.setString(5, deploy.getDeployLabel());
                pstmt.setString(6, deploy.getSkipError());
                pstmt.setTimestamp(7, new java.sql.Timestamp(System.currentTimeMillis()));
                pstmt.setString(8, strUserName);                
                // The WHERE key; if no row has this ID, the update changes nothing and raises no
                // error.
                pstmt.setInt(9, deploy.getDeployID());                
                pstmt.execute();
                
            }
            
            // Commits before contacting the core engine, so a failed menu reload never undoes the
            // saved data; save also ignores the boolean that reloadMenu returns.
            connSQL.commit();            
            
            /*
            +---------------------------------------------------------------------------------------
            | RECARREGANDO O MENU
            +---------------------------------------------------------------------------------------
            */            
            reloadMenu(strUserName);
            // startTime was set just before the SQL ran, so this duration covers the statement,
            // the commit and the menu reload; for example, a start of 1000 and an end of 1250 give
            // 250 ms for formatDuration.
            endTime = System.currentTimeMillis();            
            elapsed = endTime - startTime;            
            logger.info(messageFormat("13.5", formatDuration(elapsed))); // DURACAO TOTAL DA EXECUCAO
            
            pstmt.close();
            connSQL.close();
            
            logger.debug(messageFormat("13.6")); // CLOSING connection
            
        } catch (Exception ex) {
            
            // On any failure the exception text goes into the deploy's message and that same
            // object is returned, so callers must check the message to detect an error; a failure
            // before the commit leaves nothing committed and skips the menu reload.
            logger.error(messageFormat("1.32", ex.toString()));
            deploy.setMessage(ex.toString()); // ERRO NA OPERACAO - OS DADOS DO Deploy NAO FORAM GRAVADOS: ${param}
            
        }
        
        return deploy;
        
    }
    
    /**
     * Metodo para gravar a estrutura da Deploye de Tarefa Atual dentro da Tabela de Historico
     *
     * @param connSQL
     *
     * @throws java.lang.Exception
     */
    public void saveHistory(java.sql.Connection connSQL) throws Exception {
                
        // Copies the live row into the history table, keeping the creation fields and stamping
        // MODIFIED_DATE and MODIFIED_BY with the current time and user. It must run before the row
        // is changed or deleted, and on the caller's connection so that it joins the caller's
        // transaction; it neither commits nor catches errors. If no row has the ID, nothing is
        // copied.
        strCommand = "INSERT INTO JETL_H_DEPLOY (DEPLOY_ID, DEPLOY_NAME, DEPLOY_TYPE_ID, CONNECTION_ID, ARTIFACTS, DEPLOY_LABEL, SKIP_ERROR, CREATED_DATE, CREATED_BY, MODIFIED_DATE, MODIFIED_BY) " +
                "SELECT DEPLOY_ID, DEPLOY_NAME, DEPLOY_TYPE_ID, CONNECTION_ID, ARTIFACTS, DEPLOY_LABEL, SKIP_ERROR, CREATED_DATE, CREATED_BY, ?, ? " +
                "FROM JETL_T_DEPLOY WHERE DEPLOY_ID = ?";
        
        logger.debug(messageFormat("13.4", strCommand)); // EXECUTANDO O COMANDO SQL
        
        PreparedStatement pstmt = connSQL.prepareStatement(strCommand);
        pstmt.setTimestamp(1, new java.sql.Timestamp(System.currentTimeMillis()));
        pstmt.setString(2, strUserName);
        // The ID comes from the shared deploy field, not from a parameter.
        pstmt.setInt(3, deploy.getDeployID());
        
        startTime = System.currentTimeMillis();
        
        pstmt.execute();
        
        endTime = System.currentTimeMillis();            
        elapsed = endTime - startTime;            
        logger.info(messageFormat("13.5", formatDuration(elapsed))); // DURACAO TOTAL DA EXECUCAO
        
        pstmt.close();
        
    }
    
    /**
     * Metodo retornar as deployes de Tarefas na base
     *
     * @return
     *
     */
    public String getAllJSON() {
        
        // The list is serialized even after a failure, so an error yields the rows read so far or
        // an empty JSON array.
        LinkedList<Deploy> lstDeploy = new LinkedList<>();
                
        try (java.sql.Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE)) {
            
            connSQL.setAutoCommit(false);
            
            Statement stmt = connSQL.createStatement();
            
            // Execute a query
            String strSQL = "SELECT A.DEPLOY_ID, " +
                    "A.DEPLOY_NAME, " +
                    "A.ARTIFACTS, " +
                    "A.DEPLOY_LABEL, " +
                    "A.SKIP_ERROR, " +
                    "A.CONNECTION_ID, " +
                    "D.CONNECTION_NAME, " +
                    "A.DEPLOY_TYPE_ID, " +
                    "E.SHDESC DEPLOY_TYPE, " +
                    "A.CREATED_DATE, " +
                    "A.CREATED_BY, " +
                    "A.MODIFIED_DATE, " +
                    "A.MODIFIED_BY, " +
                    "B.FULL_NAME CREATED_BY_FULL_NAME, " +
                    "C.FULL_NAME MODIFIED_BY_FULL_NAME, " + 
                    "CASE WHEN F.OBJECT_ID IS NOT NULL THEN 'Y' ELSE 'N' END FLG_LOCKED " +
                    "FROM JETL_T_DEPLOY A " +
                    "LEFT OUTER JOIN JETL_T_USER B ON A.CREATED_BY = B.LOGIN " + 
                    "LEFT OUTER JOIN JETL_T_USER C ON A.MODIFIED_BY = C.LOGIN " + 
                    "LEFT OUTER JOIN JETL_T_CONNECTION D ON A.CONNECTION_ID = D.CONNECTION_ID " +
                    "LEFT OUTER JOIN JETL_R_DEPLOY_TYPE E ON A.DEPLOY_TYPE_ID = E.DEPLOY_TYPE_ID " +
                    "LEFT OUTER JOIN JETL_T_OBJECT_LOCK F ON A.DEPLOY_ID = F.OBJECT_ID AND F.OBJECT_TYPE_ID = (SELECT G.OBJECT_TYPE_ID FROM JETL_R_OBJECT_TYPE G WHERE G.SHDESC = 'DEPLOY') " +
                    "WHERE 1=1 " + 
                    "ORDER BY A.DEPLOY_NAME";
            
            // The LEFT JOINs keep deploys whose user, connection, type or lock row is missing;
            // FLG_LOCKED is Y only when a lock row exists for this ID under the DEPLOY object
            // type.
            ResultSet rsConexao = stmt.executeQuery(strSQL);
            
            while (rsConexao.next()) {
                Deploy deploy = new Deploy();
                deploy.setDeployID(rsConexao.getInt("DEPLOY_ID"));
                deploy.setDeployName(rsConexao.getString("DEPLOY_NAME"));
                deploy.setDeployTypeID(rsConexao.getInt("DEPLOY_TYPE_ID"));
                deploy.setDeployType(rsConexao.getString("DEPLOY_TYPE"));
                deploy.setConnectionID(rsConexao.getInt("CONNECTION_ID"));
                deploy.setConnectionName(rsConexao.getString("CONNECTION_NAME"));
                // A null label becomes an empty string in the JSON.
                deploy.setDeployLabel(rsConexao.getString("DEPLOY_LABEL") == null ? "" : rsConexao.getString("DEPLOY_LABEL"));
                deploy.setArtifacts(rsConexao.getString("ARTIFACTS"));
                deploy.setSkipError(rsConexao.getString("SKIP_ERROR"));
                deploy.setCreatedDate(rsConexao.getTimestamp("CREATED_DATE"));
                deploy.setCreatedBy(rsConexao.getString("CREATED_BY"));
                // Full names fall back to the login when null or empty; for example, a creator
                // login with no matching user row shows the login itself.
                deploy.setCreatedByFullName(rsConexao.getString("CREATED_BY_FULL_NAME") != null && !rsConexao.getString("CREATED_BY_FULL_NAME").equals("") ? rsConexao.getString("CREATED_BY_FULL_NAME") : rsConexao.getString("CREATED_BY"));
                deploy.setModifiedDate(rsConexao.getTimestamp("MODIFIED_DATE"));
                deploy.setModifiedBy(rsConexao.getString("MODIFIED_BY"));
                deploy.setModifiedByFullName(rsConexao.getString("MODIFIED_BY_FULL_NAME") != null && !rsConexao.getString("MODIFIED_BY_FULL_NAME").equals("") ? rsConexao.getString("MODIFIED_BY_FULL_NAME") : rsConexao.getString("MODIFIED_BY"));
                // The CASE expression yields only Y or N, so the null fallback only guards a
                // driver that returns null.
                deploy.setFlgLocked(rsConexao.getString("FLG_LOCKED") == null ? "N" : rsConexao.getString("FLG_LOCKED"));

                lstDeploy.add(deploy);
            }
            
            rsConexao.close();
            rsConexao = null;
            
            stmt.close();
            stmt = null;
            
        } catch (Exception ex) {            
            logger.error("Error - " + ex.toString());
        }
        
        // Gson turns an empty list into [], so callers always get a JSON array.
        String strReturn = gson.toJson(lstDeploy);
        
        return strReturn;
        
    }
    
    /**
     * Metodo retornar as deployes de Tarefas baseados em deployro filtros passados pelo usuario
     *
     * @param mapJsonObj
     * 
     * @return
     *
     */
    public String getByFilterJSON(LinkedHashMap mapJsonObj) {
        
        LinkedList<Deploy> lstDeploy = new LinkedList<Deploy>();
        
        try (java.sql.Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE)) {
            
            connSQL.setAutoCommit(false);
                        
            String strSQL = "";
            
            // A non-empty modifiedDate switches the source to the history table JETL_H_DEPLOY,
            // which is how a caller fetches a past version; the column list and joins are
            // otherwise the same.
            if ((mapJsonObj.get("modifiedDate") != null) && (!mapJsonObj.get("modifiedDate").toString().equals(""))) {
                
                // Execute a query
                strSQL = "SELECT A.DEPLOY_ID, " +
                    "A.DEPLOY_NAME, " +
                    "A.ARTIFACTS, " +
                    "A.DEPLOY_LABEL, " +
                    "A.SKIP_ERROR, " +
                    "A.CONNECTION_ID, " +
                    "D.CONNECTION_NAME, " +
                    "A.DEPLOY_TYPE_ID, " +
                    "E.SHDESC DEPLOY_TYPE, " +
                    "A.CREATED_DATE, " +
                    "A.CREATED_BY, " +
                    "A.MODIFIED_DATE, " +
                    "A.MODIFIED_BY, " +
                    "B.FULL_NAME CREATED_BY_FULL_NAME, " +
                    "C.FULL_NAME MODIFIED_BY_FULL_NAME, " + 
                    "CASE WHEN F.OBJECT_ID IS NOT NULL THEN 'Y' ELSE 'N' END FLG_LOCKED " +
                    "FROM JETL_H_DEPLOY A " +
                    "LEFT OUTER JOIN JETL_T_USER B ON A.CREATED_BY = B.LOGIN " + 
                    "LEFT OUTER JOIN JETL_T_USER C ON A.MODIFIED_BY = C.LOGIN " + 
                    "LEFT OUTER JOIN JETL_T_CONNECTION D ON A.CONNECTION_ID = D.CONNECTION_ID " +
                    "LEFT OUTER JOIN JETL_R_DEPLOY_TYPE E ON A.DEPLOY_TYPE_ID = E.DEPLOY_TYPE_ID " +
                    "LEFT OUTER JOIN JETL_T_OBJECT_LOCK F ON A.DEPLOY_ID = F.OBJECT_ID AND F.OBJECT_TYPE_ID = (SELECT G.OBJECT_TYPE_ID FROM JETL_R_OBJECT_TYPE G WHERE G.SHDESC = 'DEPLOY') " +                    
                    "WHERE 1=1 ";
                
            } else {
                
                // Execute a query
                strSQL = "SELECT A.DEPLOY_ID, " +
                    "A.DEPLOY_NAME, " +
                    "A.ARTIFACTS, " +
                    "A.DEPLOY_LABEL, " +
                    "A.SKIP_ERROR, " +
                    "A.CONNECTION_ID, " +
                    "D.CONNECTION_NAME, " +
                    "A.DEPLOY_TYPE_ID, " +
                    "E.SHDESC DEPLOY_TYPE, " +
                    "A.CREATED_DATE, " +
                    "A.CREATED_BY, " +
                    "A.MODIFIED_DATE, " +
                    "A.MODIFIED_BY, " +
                    "B.FULL_NAME CREATED_BY_FULL_NAME, " +
                    "C.FULL_NAME MODIFIED_BY_FULL_NAME, " + 
                    "CASE WHEN F.OBJECT_ID IS NOT NULL THEN 'Y' ELSE 'N' END FLG_LOCKED " +
                    "FROM JETL_T_DEPLOY A " +
                    "LEFT OUTER JOIN JETL_T_USER B ON A.CREATED_BY = B.LOGIN " + 
                    "LEFT OUTER JOIN JETL_T_USER C ON A.MODIFIED_BY = C.LOGIN " + 
                    "LEFT OUTER JOIN JETL_T_CONNECTION D ON A.CONNECTION_ID = D.CONNECTION_ID " +
                    "LEFT OUTER JOIN JETL_R_DEPLOY_TYPE E ON A.DEPLOY_TYPE_ID = E.DEPLOY_TYPE_ID " +
                    "LEFT OUTER JOIN JETL_T_OBJECT_LOCK F ON A.DEPLOY_ID = F.OBJECT_ID AND F.OBJECT_TYPE_ID = (SELECT G.OBJECT_TYPE_ID FROM JETL_R_OBJECT_TYPE G WHERE G.SHDESC = 'DEPLOY') " +
                    "WHERE 1=1 ";
                
            }

            // CRIANDO A INSTRUCAO SQL DE ACORDO COM O MAP
            Object strKeyJson;
            
            // The first pass builds the WHERE clause; unknown keys and keys whose value is null or
            // empty add nothing. Example: the map {deployName: abc, deployID: 5} appends AND
            // A.DEPLOY_NAME LIKE ? AND A.DEPLOY_ID = ?.
            Iterator<Object> iterator = mapJsonObj.keySet().iterator();
            int countParameters = 1;

            while(iterator.hasNext()) {

                strKeyJson = iterator.next();

                if ((mapJsonObj.get(strKeyJson) != null) && (!mapJsonObj.get(strKeyJson).toString().equals(""))) {

                    if (strKeyJson.toString().equals("deployID")) {
                        
                        strSQL += " AND A.DEPLOY_ID = ?";

                    } else if (strKeyJson.toString().equals("deployName")) {

                        strSQL += " AND A.DEPLOY_NAME LIKE ?";

                    } else if (strKeyJson.toString().equals("deployLabel")) {

                        strSQL += " AND A.DEPLOY_LABEL LIKE ?";

                    } else if (strKeyJson.toString().equals("modifiedDate")) {

                        strSQL += " AND A.MODIFIED_DATE = ?";

                    }

                }

            }

            // Caps the query at maxRecords rows, 100 here.
            strSQL += " LIMIT " + maxRecords;
            
            PreparedStatement pstmt = connSQL.prepareStatement(strSQL);
            
            // The second pass binds values in the same key order and with the same tests as the
            // first, so the placeholder numbers match the clauses; a change to one loop must be
            // mirrored in the other. For the example above, parameter 1 gets %abc% and parameter 2
            // gets 5.
            iterator = mapJsonObj.keySet().iterator();
            countParameters = 1;

            while(iterator.hasNext()) {

                strKeyJson = iterator.next();

                if ((mapJsonObj.get(strKeyJson) != null) && (!mapJsonObj.get(strKeyJson).toString().equals(""))) {

                    if (strKeyJson.toString().equals("deployID")) {

                        // A non-numeric deployID throws NumberFormatException, which ends the
                        // method with an empty array.
                        pstmt.setInt(countParameters, Integer.parseInt(mapJsonObj.get(strKeyJson).toString()));
                        countParameters++;

                    } else if (strKeyJson.toString().equals("deployName")) {

                        // Wraps the text in % so that LIKE matches it anywhere in the name.
                        pstmt.setString(countParameters, "%" + mapJsonObj.get(strKeyJson).toString() + "%");
                        countParameters++;

                    } else if (strKeyJson.toString().equals("deployLabel")) {

                        pstmt.setString(countParameters, "%" + mapJsonObj.get(strKeyJson).toString() + "%");
                        countParameters++;

                    } else if (strKeyJson.toString().equals("modifiedDate")) {

                        // Expects exactly the pattern yyyy-MM-dd HH:mm:ss, read in the JVM's
                        // default time zone; the clause tests equality, so only a history row with
                        // that exact timestamp matches.
                        pstmt.setTimestamp(countParameters, new java.sql.Timestamp(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(mapJsonObj.get(strKeyJson).toString()).getTime()));
                        countParameters++;

                    }

                }

            }

            ResultSet rsConexao = pstmt.executeQuery();
            
            int countRecords = 0;
            
            while (rsConexao.next()) {
                
                Deploy deploy = new Deploy();
                deploy.setDeployID(rsConexao.getInt("DEPLOY_ID"));
                deploy.setDeployName(rsConexao.getString("DEPLOY_NAME"));
                deploy.setDeployTypeID(rsConexao.getInt("DEPLOY_TYPE_ID"));
                deploy.setDeployType(rsConexao.getString("DEPLOY_TYPE"));
                deploy.setConnectionID(rsConexao.getInt("CONNECTION_ID"));
                deploy.setConnectionName(rsConexao.getString("CONNECTION_NAME"));
                deploy.setDeployLabel(rsConexao.getString("DEPLOY_LABEL") == null ? "" : rsConexao.getString("DEPLOY_LABEL"));
                deploy.setArtifacts(rsConexao.getString("ARTIFACTS"));
                deploy.setSkipError(rsConexao.getString("SKIP_ERROR"));
                deploy.setFlgLocked(rsConexao.getString("FLG_LOCKED"));
                deploy.setCreatedDate(rsConexao.getTimestamp("CREATED_DATE"));
                deploy.setCreatedBy(rsConexao.getString("CREATED_BY"));
                deploy.setCreatedByFullName(rsConexao.getString("CREATED_BY_FULL_NAME") != null && !rsConexao.getString("CREATED_BY_FULL_NAME").equals("") ? rsConexao.getString("CREATED_BY_FULL_NAME") : rsConexao.getString("CREATED_BY"));
                deploy.setModifiedDate(rsConexao.getTimestamp("MODIFIED_DATE"));
                deploy.setModifiedBy(rsConexao.getString("MODIFIED_BY"));
                deploy.setModifiedByFullName(rsConexao.getString("MODIFIED_BY_FULL_NAME") != null && !rsConexao.getString("MODIFIED_BY_FULL_NAME").equals("") ? rsConexao.getString("MODIFIED_BY_FULL_NAME") : rsConexao.getString("MODIFIED_BY"));
                // Overrides the flag set a few lines above, using N when the column is null.
                deploy.setFlgLocked(rsConexao.getString("FLG_LOCKED") == null ? "N" : rsConexao.getString("FLG_LOCKED"));                

                /*
                +---------------------------------------------------------------------------------------
                | SE O USUARIO SOLICITOU QUE VIESSEM TAMBEM OS JOBS RELACIONADOS AO deploy, ENTAO PEGAMOS
                +---------------------------------------------------------------------------------------
                */
                if ((mapJsonObj.get("jobLinked") != null) && (!mapJsonObj.get("jobLinked").toString().equals("")) && (mapJsonObj.get("jobLinked").toString().equals("S")))  { 
                
                    JobDAO jobDAO = new JobDAO(mapConnection, strUserName);
                    
                    // These keys are written into the caller's map and stay there after the method
                    // returns; they are overwritten on each row, so each JobDAO query sees the
                    // current deploy's ID.
                    mapJsonObj.put("jobTypeName", "DEPLOY");
                    mapJsonObj.put("jobCommand", deploy.getDeployID());
                    
                    deploy.setJobLinked(jobDAO.getByFilter(mapJsonObj));
                    
                }
                
                lstDeploy.add(deploy);
                
                countRecords++;
                
                if (countRecords > maxRecords) {
                    break;
                }
                
            }
            
            rsConexao.close();
            rsConexao = null;
            
            pstmt.close();
            pstmt = null;
            
        } catch (Exception ex) {
            logger.error("Error - " + ex.toString());
        }
        
        String strReturn = gson.toJson(lstDeploy);
        
        return strReturn;
        
    }
    
    /**
     * Metodo para solicitar ao Core Engine o recarregamento do Menu
     *
     * @param strUserName
     *
     * @return true quando o servidor responde RELOAD_MENU_OK
     * 
     */
    public boolean reloadMenu(String strUserName) {
        
        // The exchange with the core engine goes like this: read a greeting line, send the client
        // version, and on a VERSAO_OK reply send RELOAD_MENU. On COMANDO_ACEITO it then sends the
        // user name followed by ||N. The last reply read becomes strMessage, and only
        // RELOAD_MENU_OK makes the method return true.
        String fromServer = "";
        String fromUser = "";
        String strMessage = "";
        
        Socket clientSocket = null;
        
        try {
            
            // Iniciando conexao com o Core Engine
            clientSocket = new Socket(strServidor, Integer.parseInt(strPort));
            
            /*
            +---------------------------------------------------------------------------------------
            | INICIAO CONEXAO com o Core Engine para solicitar o recarregamento do Menu
            +---------------------------------------------------------------------------------------
            */
            
            // Objetos para conversa com o servidor
            PrintWriter out = new PrintWriter(clientSocket.getOutputStream(), true);
            BufferedReader in
                = new BufferedReader(new InputStreamReader(
                    clientSocket.getInputStream()));
            // Replies arrive as serialized Java objects; resolveClass throws InvalidClassException
            // for any class other than String, which the IOException handler turns into a failure
            // message and a false result.
            ObjectInputStream ois = new ObjectInputStream(clientSocket.getInputStream()) {
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                    if (!String.class.getName().equals(desc.getName())) {
                        throw new InvalidClassException(desc.getName(), "Unexpected class in server reply");
                    }
                    return super.resolveClass(desc);
                }
            };
            
            // Recebendo a primeira mensagem do servidor
            fromServer = in.readLine();
            
            logger.info(messageFormat("12.1")); // ENVIANDO A VERSAO DO SOFTWARE
            
            // Vamos enviar a versao do sistema do usuario para o servidor
            fromUser = JiangConstants.strVersion;
            
            logger.info(messageFormat("12.2", fromUser));
            // The PrintWriter was created with auto-flush, so println sends each line at once.
            out.println(fromUser);
            
            // Recebemos a mensagem de volta
            fromServer = (String) ois.readObject();
            
            // The version reply may carry extra fields after ||, and only the first field must be
            // VERSAO_OK; for example, VERSAO_OK||x passes.
            logger.info(messageFormat("12.3", fromServer));
            
            // Se o servidor nos confirmou que as versoes sao compativeis
            if ((fromServer != null) && ((fromServer.equals("VERSAO_OK") || fromServer.split("\\|\\|")[0].equals("VERSAO_OK")))) {
                
                /*
                +-----------------------------------------------------------------------------------
                | EXECUTA o recarregamento do Menu.
                +-----------------------------------------------------------------------------------
                */
                
                // Mandando para o servidor recarregar o Menu
                fromUser = "RELOAD_MENU";
                
                logger.info(messageFormat("12.2", fromUser));
                out.println(fromUser);
                
                // A null reply here would fail the equals call below, which ends in the generic
                // failure path.
                fromServer = (String) ois.readObject();
                
                logger.info(messageFormat("12.3", fromServer));
                
                // Processa a resposta do servidor
                if (fromServer.equals("COMANDO_ACEITO")) {
                    
                    // Enviamos o usuario para o servidor
                    fromUser = strUserName + "||N";
                    
                    logger.info(messageFormat("12.2", fromUser));
                    out.println(fromUser);
                    
                    // Recebemos a mensagem de volta
                    fromServer = (String) ois.readObject();
                    
                    logger.info(messageFormat("12.3", fromServer));
                    
                }
                
            }
            
            // CLOSING TCP/IP SOCKET objects
            ois.close();
            out.close();
            in.close();
            
            // When the version is refused or the command is not accepted, the last reply read
            // stays here; it differs from RELOAD_MENU_OK, so the method returns false.
            strMessage = fromServer;
            
        } catch (UnknownHostException e) {
            
            strMessage = messageFormat("12.8", strServidor);
            logger.error(strMessage);
            
        } catch (IOException e) {
            
            strMessage = messageFormat("12.11", strServidor);
            logger.error(strMessage);
            
        } catch (Exception e) {
            
            // Covers other failures, such as a missing or non-numeric port or a null reply.
            strMessage = messageFormat("12.11", strServidor);
            logger.error(strMessage);
            
        } finally {
            
            try {
                
                if (clientSocket != null) {
                    clientSocket.close();
                }
                
            } catch (IOException ex) {
                
                logger.error(messageFormat("12.10")); // ERROR TRYING TO CLOSING TCP/IP SOCKET CONNECTION
                
                // A failure to close the socket also replaces the message, so the method returns
                // false even after a successful reload.
                strMessage = messageFormat("1.32", ex.toString());
                logger.error(strMessage);
                
            }
            
        }
        
        if (!strMessage.equals("RELOAD_MENU_OK")) {
            
            logger.error(messageFormat("12.14")); // ERRO - RELOAD MENU
            
            return false;
            
        } else {
            
            return true;
            
        }
        
    }
    
    /**
     * Metodo para gravar Deployes de Tarefa na base passando um LinkedHashMap
     *
     * @param mapJsonObj
     * 
     * @return Deploy
     */
    public Deploy save(LinkedHashMap<?, ?> mapJsonObj) {
        
        // Prenchendo o deployo preenchido pelo usuario
        deploy = new Deploy();
        // deployID, deployName, deployTypeID, deployArtifacts, deploySkipError and modifiedBy must
        // be present; a missing one throws NullPointerException here, before save's error
        // handling, so it reaches the caller.
        deploy.setDeployID(Integer.parseInt(mapJsonObj.get("deployID").toString()));
        deploy.setDeployName(mapJsonObj.get("deployName").toString());
        deploy.setDeployTypeID(Integer.parseInt(mapJsonObj.get("deployTypeID").toString()));
        // An absent or empty connection ID becomes 0; for example, deployConnectionID given as an
        // empty string stores 0.
        deploy.setConnectionID(Integer.parseInt(mapJsonObj.get("deployConnectionID") != null && !mapJsonObj.get("deployConnectionID").toString().equals("")  ? mapJsonObj.get("deployConnectionID").toString() : "0"));
        deploy.setDeployLabel(mapJsonObj.get("deployLabel") == null ? "" : mapJsonObj.get("deployLabel").toString());
        deploy.setArtifacts(mapJsonObj.get("deployArtifacts").toString());
        deploy.setSkipError(mapJsonObj.get("deploySkipError").toString());
        // modifiedBy is kept on the object only; save writes strUserName into the MODIFIED_BY
        // column.
        deploy.setModifiedBy(mapJsonObj.get("modifiedBy").toString());
        
        // A deployID of 0 inserts a new row, and any other value updates that row.
        deploy = save(deploy);
        
        return deploy;
        
    }
    
    /**
     * Metodo para excluir Deployes de Tarefa na base passando um LinkedHashMap
     *
     * @param mapJsonObj
     * 
     * @return String JSON
     */
    public String delete(LinkedHashMap mapJsonObj) {
        
        ArrayList<Deploy> lstDeployResult = new ArrayList<Deploy>();
        ArrayList<Integer> arrDeployID = new ArrayList<Integer>();
        
        /*
        +-------------------------------------------------------------------------------------------
        | CONFIGURANDO QUAIS DEPLOY(S) SERAO EXCLUIDOS
        +-------------------------------------------------------------------------------------------
        */
        if (mapJsonObj.containsKey("arrDeployID")) {
            
            // arrDeployID must be a JSONArray of Long values, the type json-simple gives integers,
            // and each is narrowed to int; a cast failure here happens before the try block and
            // reaches the caller.
            JSONArray jsonArrayTmp = (JSONArray) mapJsonObj.get("arrDeployID");
            
            for (int i = 0; i < jsonArrayTmp.size(); i++) {
                arrDeployID.add(((Long) jsonArrayTmp.get(i)).intValue());
            }
            
        } else {
            
            // Prenchendo o deployo preenchido pelo usuario
            arrDeployID.add(Integer.parseInt(mapJsonObj.get("deployID").toString()));
            
        }
        
        /*
        +-------------------------------------------------------------------------------------------
        | FAZENDO A EXCLUSAO NA BASE DE DADOS
        +-------------------------------------------------------------------------------------------
        */
        deploy = new Deploy();
        // One connection serves all IDs, but each ID commits on its own, so a failure partway
        // through leaves the earlier IDs archived and deleted.
        try (java.sql.Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE)) {
            
            for (int deployCount = 0; deployCount < arrDeployID.size(); deployCount++) {
                
                // Prenchendo o deployo preenchido pelo usuario
                deploy = new Deploy();
                // Assigned to the field before saveHistory, which reads the ID from it.
                deploy.setDeployID(arrDeployID.get(deployCount));
                
                connSQL.setAutoCommit(false);
                
                // COPIANDO O Deploy ANTIGO PARA A TABELA DE HISTORICO
                saveHistory(connSQL);

                // Deleting after the history copy, in the same transaction, leaves an archived row
                // for every deleted one.
                strCommand = "DELETE FROM JETL_T_DEPLOY WHERE DEPLOY_ID = ?";

                logger.debug(messageFormat("13.4", strCommand)); // EXECUTANDO O COMANDO SQL

                PreparedStatement pstmt = connSQL.prepareStatement(strCommand);

                pstmt.setInt(1, deploy.getDeployID());

                startTime = System.currentTimeMillis();

                pstmt.execute();

                endTime = System.currentTimeMillis();            
                elapsed = endTime - startTime;            
                logger.info(messageFormat("13.5", formatDuration(elapsed))); // DURACAO TOTAL DA EXECUCAO

                pstmt.close();
                
                logger.info(messageFormat("13.5", formatDuration(elapsed))); // DURACAO TOTAL DA EXECUCAO
                
                /*
                +---------------------------------------------------------------------------------------
                | GRAVANDO DEFINITIVAMENTE NA BASE
                +---------------------------------------------------------------------------------------
                */
                startTime = System.currentTimeMillis();
                connSQL.commit();
                
                endTime = System.currentTimeMillis();            
                elapsed = endTime - startTime;            
                logger.info(messageFormat("13.5", formatDuration(elapsed))); // DURACAO TOTAL DA EXECUCAO
                
                pstmt.close();

                logger.debug(messageFormat("13.6")); // CLOSING connection
                
                // Each deleted ID is returned as a Deploy that carries only that ID.
                lstDeployResult.add(deploy);
                
            }
            
            if (connSQL != null && !connSQL.isClosed()) {
                connSQL.close();                
            }
            
            // The menu reload runs once after all deletes, and only when none failed; its boolean
            // result is not checked.
            reloadMenu(strUserName);
            
        } catch (Exception ex) {
            logger.error("Error - " + ex.toString());
            // The failing ID's deploy gets the message and is appended after the successful ones,
            // so the JSON shows which ID stopped the loop.
            deploy.setMessage(ex.toString()); // ERRO NA OPERACAO - OS DADOS DO deployo NAO FORAM GRAVADOS: ${param}
            lstDeployResult.add(deploy);
        }
        
        String strReturn = gson.toJson(lstDeployResult);
        
        return strReturn;
        
    }
    
    /**
     * Returns, as a JSON array, the archived versions of one deploy from JETL_H_DEPLOY, newest
     * first, with at most maxRows entries.
     */
    public String getModificationHistoryJSON(LinkedHashMap mapJsonObj) {
        
        LinkedList<DeployModificationHistory> lstDeployHistoryModification = new LinkedList<>();
        
        try (java.sql.Connection connSQL = jUtils.getConnection(0, mapConnection, mapConnection.get("homeDir"), Integer.MIN_VALUE)) {
            
            connSQL.setAutoCommit(false);

            // Execute a query
            String strSQL = "SELECT A.DEPLOY_ID ID, " +
                    "A.DEPLOY_NAME NAME," +
                    "A.CREATED_DATE, " +
                    "A.CREATED_BY, " +
                    "A.MODIFIED_DATE, " +
                    "A.MODIFIED_BY, " +
                    "B.FULL_NAME CREATED_BY_FULL_NAME, " +
                    "C.FULL_NAME MODIFIED_BY_FULL_NAME " +
                    "FROM JETL_H_DEPLOY A " +
                    "LEFT OUTER JOIN JETL_T_USER B ON A.CREATED_BY = B.LOGIN " +
                    "LEFT OUTER JOIN JETL_T_USER C ON A.MODIFIED_BY = C.LOGIN " +
                    "WHERE A.DEPLOY_ID = ? " +
                    "ORDER BY A.MODIFIED_DATE DESC";

            PreparedStatement pstmt = connSQL.prepareStatement(strSQL);
            
            int countParameters = 1;
                        
            // deployID and maxRows are both required; a missing one throws NullPointerException,
            // which is caught, and the method returns an empty array.
            pstmt.setString(countParameters, mapJsonObj.get("deployID").toString());

            int maxRows = Integer.parseInt(mapJsonObj.get("maxRows").toString());

            ResultSet rsConexao = pstmt.executeQuery();
            
            // maxRows caps the list; with maxRows 3 and five history rows, the three newest are
            // returned, and 0 or less yields an empty array.
            while (rsConexao.next() && lstDeployHistoryModification.size() < maxRows) {
                
                DeployModificationHistory deployModificationHistory = new DeployModificationHistory();
                
                deployModificationHistory.setDeployID(rsConexao.getInt("ID"));
                deployModificationHistory.setDeployName(rsConexao.getString("NAME"));
                deployModificationHistory.setCreatedDate(rsConexao.getTimestamp("CREATED_DATE"));
                deployModificationHistory.setCreatedBy(rsConexao.getString("CREATED_BY"));
                // Unlike the other reads, only a null full name falls back to the login; an empty
                // one is kept as it is.
                deployModificationHistory.setCreatedByFullName(rsConexao.getString("CREATED_BY_FULL_NAME") != null ? rsConexao.getString("CREATED_BY_FULL_NAME") : rsConexao.getString("CREATED_BY"));
                deployModificationHistory.setModifiedDate(rsConexao.getTimestamp("MODIFIED_DATE"));
                deployModificationHistory.setModifiedBy(rsConexao.getString("MODIFIED_BY"));
                deployModificationHistory.setModifiedByFullName(rsConexao.getString("MODIFIED_BY_FULL_NAME") != null ? rsConexao.getString("MODIFIED_BY_FULL_NAME") : rsConexao.getString("MODIFIED_BY"));

                lstDeployHistoryModification.add(deployModificationHistory);
                
            }
            
            rsConexao.close();
            rsConexao = null;
            
            pstmt.close();
            pstmt = null;
            
        } catch (Exception ex) {
            logger.error("Error - " + ex.toString());
        }
        
        String strReturn = gson.toJson(lstDeployHistoryModification);
        
        return strReturn;
        
    }
    
}
